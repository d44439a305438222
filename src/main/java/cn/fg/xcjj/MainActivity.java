/*
 * Hosts the Flutter UI and links it to native features over one method channel and one event
 * channel. Dart method calls are dispatched by name to native work: AES encryption, app exit, the
 * update dialog, analytics events, phone calls, the video trim and record screens, media-store
 * scans and sharing to DouYin. The two video calls keep their Result in a field until
 * onActivityResult answers it. Custom notifications from FlutterNIMHelper are wrapped in a JSON
 * envelope with an appForeground flag. In the foreground they go straight to the event sink; in
 * the background they become system notifications whose tap broadcasts the envelope to
 * PushCustomNotificationReceiver. Strings posted on EventBus are also forwarded to the sink.
 */
package cn.fg.xcjj;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.cgm.flutter_nim.Helper.FlutterNIMHelper;
import cn.fg.xcjj.netease.bean.PushBean;
import cn.fg.xcjj.receiver.PushCustomNotificationReceiver;
import cn.fg.xcjj.utils.AesUtil;
import cn.fg.xcjj.utils.MyPreferences;
import cn.fg.xcjj.utils.Utils;
import cn.fg.xcjj.video.VideoRecordActivity;
import cn.fg.xcjj.video.VideoTrimActivity;
import cn.fg.xcjj.video.utils.Config;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import update.UpdateAppUtils;

/**
 * IApiEventHandler lets the DouYin SDK deliver onReq, onResp and onErrorIntent here once
 * handleIntent is called in onCreate.
 */
public class MainActivity extends FlutterActivity implements IApiEventHandler {
  private static final String METHOD_CHANNEL_NAME = "channel.fg.flutter.io/method";
  private static final String EVENT_CHANNEL_NAME = "channel.fg.flutter.io/event";
  private static final String METHOD_AES = "aes";
  private static final String METHOD_EXIT = "exitApp";
  private static final String METHOD_CHECK_UPDATE = "checkAppUpdate";
  private static final String METHOD_UMENG_EVENT = "umengEvent";
  private static final String METHOD_CALL_PHONE = "callPhone";
  private static final String METHOD_VIDEO_CUT = "videoCut";
  private static final String METHOD_VIDEO_SHOOT = "videoShoot";
  private static final String METHOD_REFRESH_MEDIA_STORE = "refreshMediaStore";
  private static final String METHOD_SHARE_TO_DOUYIN = "shareToDouYin";
  private static final String METHOD_IS_DOUYIN_INSTALLED = "isDouYinInstalled";

  /**
   * These request codes tell the two startActivityForResult flows apart in onActivityResult, so
   * they must stay distinct.
   */
  private static final int REQUEST_CODE_CUT_VIDEO = 100;
  private static final int REQUEST_CODE_SHOOT_VIDEO = 101;

  /**
   * Only one trim and one recording can be pending at a time; a new call replaces the stored
   * Result.
   */
  private MethodChannel.Result videoCutResult;
  private MethodChannel.Result videoShootResult;
  //抖音开放平台
  private DouYinOpenApi douyinOpenApi;
  /**
   * Null until Dart starts listening and reset to null on cancel; sinkPushResult checks it before
   * sending.
   */
  private EventChannel.EventSink eventSink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);

    //set event and method channel.
    initEventChannel();
    // Both channels are built on getFlutterView(), so they must be created after super.onCreate
    // has set up the view.
    initMethodChannel();

    //init custom notification
    initNotification();

    //注册EventBus
    EventBus.getDefault().register(this);

    //注册抖音开放平台
    douyinOpenApi = DouYinOpenApiFactory.create(this);
    // The launch intent is handed to the SDK; if it carries a DouYin response, the SDK calls
    // onResp or onErrorIntent on this activity.
    douyinOpenApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onDestroy() {
    // Pairs with the register call in onCreate, so EventBus stops delivering strings to a
    // destroyed activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  //region ==============================================================Channels
  //region ---------------------------------------------------------------------initEventChannel

  private void initEventChannel() {
    // The channel name must match the one used on the Dart side.
    EventChannel eventChannel = new EventChannel(getFlutterView(), EVENT_CHANNEL_NAME);
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object o, EventChannel.EventSink sink) {
        Logger.e("EventChannel 开始监听");
        // Kept so that later pushes can be sent through sinkPushResult.
        eventSink = sink;
        //如果有保存 callback 则进行返回
        if (!MyPreferences.getPushContent().isEmpty()) {
          // A push saved in MyPreferences before Dart was listening is delivered once, then
          // cleared so the next listen does not replay it.
          eventSink.success(MyPreferences.getPushContent());
          MyPreferences.savePushContent("");
        }
      }

      @Override
      public void onCancel(Object o) {
        // While the sink is null, sinkPushResult drops content instead of sending it to a closed
        // stream.
        eventSink = null;
      }
    });
  }
  //endregion

  //region ---------------------------------------------------------------------initMethodChannel
  private void initMethodChannel() {
    MethodChannel channel = new MethodChannel(getFlutterView(), METHOD_CHANNEL_NAME);
    channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // AES calls are not logged, so the key and the content stay out of the log.
        if (!METHOD_AES.equals(methodCall.method)) {
          Logger.i("onMethodCall: " + methodCall.method);
          Logger.i("onMethodCall: " + methodCall.arguments);
        }
        handleMethodChannel(methodCall, result);
      }
    });

  }

  private void handleMethodChannel(MethodCall methodCall, MethodChannel.Result result) {
    // Names not listed here get no reply on result.
    switch (methodCall.method) {
      case METHOD_AES:
        String aesKey = methodCall.argument("aesKey");
        String content = methodCall.argument("content");
        // Replies with the encrypted string, or an empty string if encryption threw.
        result.success(aes(aesKey, content));
        break;
      case METHOD_EXIT:
        // Clears any saved push so it is not delivered when the app next starts listening.
        MyPreferences.savePushContent("");
        finish();
        break;
      case METHOD_CHECK_UPDATE:
        checkUpdate(methodCall, result);
        break;
      case METHOD_UMENG_EVENT:
        String eventId = methodCall.argument("eventId");
        // The attribute map is optional; when it is null, the event is recorded with its id only.
        HashMap<String, String> map = methodCall.argument("map");
        if (map != null) {
          MobclickAgent.onEvent(this, eventId, map);
        } else {
          MobclickAgent.onEvent(this, eventId);
        }
        break;
      case METHOD_CALL_PHONE:
        String phoneNumber = methodCall.argument("phoneNumber");
        // ACTION_CALL places the call directly rather than opening the dialer, which Android
        // allows only with the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
        break;
      case METHOD_VIDEO_CUT:
        cutVideo(methodCall, result);
        break;
      case METHOD_VIDEO_SHOOT:
        shootVideo(methodCall, result);
        break;
      case METHOD_REFRESH_MEDIA_STORE:
        String refreshPath = methodCall.argument("refreshPath");
        // A null or empty path returns early without replying on result.
        if (TextUtils.isEmpty(refreshPath)) return;
        Uri uri = Uri.fromFile(new File(refreshPath));
        // The scan broadcast asks the media scanner to index the file so gallery apps can list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        break;

      case METHOD_SHARE_TO_DOUYIN:
        shareToDouYin(methodCall, result);
        break;

      case METHOD_IS_DOUYIN_INSTALLED:
        //检查抖音App是否已经安装
        result.success(douyinOpenApi.isAppInstalled());
        break;
    }
  }
  //endregion
  //endregion

  //region ==============================================================AES
  private String aes(String aesKey, String content) {
    // AesUtil.encrypt takes content first and key second, the reverse of this method's parameter
    // order.
    try {
      return AesUtil.encrypt(content, aesKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  //endregion

  //region ==============================================================剪辑摄影
  private void cutVideo(MethodCall methodCall, MethodChannel.Result result) {
    String videoPath = methodCall.argument("videoPath");
    // Both durations must be present; unboxing a missing argument into int throws
    // NullPointerException.
    int durationLimit = methodCall.argument("durationLimit");
    int minDuration = methodCall.argument("minDuration");
    // Stored so onActivityResult can answer once VideoTrimActivity finishes.
    videoCutResult = result;
    Intent intent = new Intent(this, VideoTrimActivity.class);
    intent.putExtra("videoPath", videoPath);
    intent.putExtra("durationLimit", durationLimit);
    intent.putExtra("minDuration", minDuration);
    startActivityForResult(intent, REQUEST_CODE_CUT_VIDEO);
  }

  private void shootVideo(MethodCall methodCall, MethodChannel.Result result) {
    Intent intent = new Intent(this, VideoRecordActivity.class);
    // The same rule applies here: both record durations must be sent, or unboxing throws.
    int maxRecordDuration = methodCall.argument("maxRecordDuration");
    int minRecordDuration = methodCall.argument("minRecordDuration");
    intent.putExtra("maxRecordDuration", maxRecordDuration);
    intent.putExtra("minRecordDuration", minRecordDuration);

    // The preview, encoding and audio settings come from Config constants, not from Dart.
    intent.putExtra("PreviewSizeRatio", Config.PREVIEW_SIZE_RATIO_POS);
    intent.putExtra("PreviewSizeLevel", Config.PREVIEW_SIZE_LEVEL_POS);
    intent.putExtra("EncodingMode", Config.ENCODING_MODE_LEVEL_POS);
    intent.putExtra("EncodingSizeLevel", Config.ENCODING_SIZE_LEVEL_POS);
    intent.putExtra("EncodingBitrateLevel", Config.ENCODING_BITRATE_LEVEL_POS);
    intent.putExtra("AudioChannelNum", Config.AUDIO_CHANNEL_NUM_POS);

    videoShootResult = result;
    startActivityForResult(intent, REQUEST_CODE_SHOOT_VIDEO);
  }
  //endregion

  //region ==============================================================抖音集成

  //region 普通分享
  private void shareToDouYin(MethodCall methodCall, MethodChannel.Result result) {
    //value.videoPath
    String videoPathValue = methodCall.argument("videoPath");
    // Reply codes: 101 when the path is empty, 102 when DouYin is missing, 0 once the share is
    // started. The share's outcome arrives later in onResp, not through this result.
    if (videoPathValue == null || videoPathValue.length() == 0) {
      result.success(101);//分享数据为空
      return;
    }
    //检查抖音App是否已经安装
    if (!douyinOpenApi.isAppInstalled()) {
      result.success(102);//没安装抖音
      return;
    }

    //================分享视频到抖音===================
    Share.Request shareVideoRequest = new Share.Request();
    ArrayList<String> videoArr = new ArrayList<>();
    videoArr.add(videoPathValue);
    VideoObject obj = new VideoObject();
    // The list holds exactly one path, so one video is shared per call.
    obj.mVideoPaths = videoArr;

    //MediaContent mediaContent
    MediaContent mediaContent = new MediaContent();
    mediaContent.mMediaObject = obj;
    shareVideoRequest.mMediaContent = mediaContent;
    //扩展字段，在 onResp 会回调回来
    shareVideoRequest.mState = "ss";
    //本应用在抖音平台上的注册的入口类
    shareVideoRequest.callerLocalEntry = "cn.fg.xcjj.MainActivity";
    douyinOpenApi.share(shareVideoRequest);
    // 0 only means the request was handed to the SDK.
    result.success(0);//分享已发起
  }
  //endregion

  //region 数据返回 回调
  @Override
  public void onReq(BaseReq baseReq) {
  }

  @Override
  public void onResp(BaseResp baseResp) {
    // Responses of any other type are ignored.
    if (baseResp.getType() == 4) { //分享数据的回调类型
      Share.Response response = (Share.Response) baseResp;
      Toast.makeText(this, "errorCode：" + response.errorCode + "\nerrorMsg：" + response.errorMsg, Toast.LENGTH_LONG).show();

      // Starts MainActivity again to bring the app forward after sharing; whether a new instance
      // is created depends on the activity's launch mode.
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
    }
  }

  @Override
  public void onErrorIntent(Intent intent) {
    // Called by the SDK when the intent passed to handleIntent cannot be handled.
    ToastUtils.showShort("Intent 出错");
  }
  //endregion

  //endregion

  //region
  private void sinkPushResult(String content) {
    // With no listener, the content is neither sent nor stored here. After delivery the saved push
    // is cleared so onListen will not resend it.
    if (null != eventSink) {
      eventSink.success(content);
      MyPreferences.savePushContent("");
    }
  }
  //endregion

  //region ==============================================================数据更新
  private void checkUpdate(MethodCall methodCall, MethodChannel.Result result) {
    // The arguments must be a string map; any other shape makes this cast throw.
    Map<String, String> updateInfo = (HashMap) methodCall.arguments;
    Logger.e(updateInfo.toString());

    String updateDesc = updateInfo.get("updateDesc");
    String mustUpdate = updateInfo.get("mustUpdate");
    String downloadUrl = updateInfo.get("downloadUrl");

    // If any of the three keys is missing, the method returns with no dialog and no reply.
    if (updateDesc == null || mustUpdate == null || downloadUrl == null) return;

    UpdateAppUtils.init(this);

    // "true" in any letter case forces the update; any other value makes it optional.
    boolean mustUp = mustUpdate.equalsIgnoreCase("true");

    UpdateConfig updateConfig = new UpdateConfig();
    updateConfig.setForce(mustUp);
    updateConfig.setAlwaysShowDownLoadDialog(true);
    updateConfig.setShowNotification(false);
    // The timestamp suffix gives each download its own file name.
    updateConfig.setApkSaveName("xcjjr-" + System.currentTimeMillis());

    UiConfig uiConfig = new UiConfig();
    uiConfig.setUiType("PLENTIFUL");

    UpdateAppUtils
      .getInstance()
      .apkUrl(downloadUrl)
      .updateTitle("发现新版本")
      .updateContent(updateDesc)
      .uiConfig(uiConfig)
      .updateConfig(updateConfig)
      .update();

  }
  //endregion ============================================================== 数据更新

  //region ==============================================================ChatListener

  private void initNotification() {
    // Channels exist only on API 26 and up; on older versions the channel id given to the builder
    // has no effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0以上需要特殊处理
      createNotificationChannel("housePush", "房源推送", NotificationManager.IMPORTANCE_HIGH);
      createNotificationChannel("customerPush", "客源推送", NotificationManager.IMPORTANCE_HIGH);
      createNotificationChannel("sysPush", "系统消息", NotificationManager.IMPORTANCE_DEFAULT);
      createNotificationChannel("visitPush", "访客通知", NotificationManager.IMPORTANCE_DEFAULT);
    }

    // Runs for each custom notification FlutterNIMHelper reports.
    FlutterNIMHelper.getInstance().registerNotificationCallback(new FlutterNIMHelper.IMHelperNotificationCallback() {
      @Override
      public void onEvent(CustomNotification notification) {
        Logger.i(notification.getFromAccount());
        Logger.i(notification.getContent());

        String pushContent = notification.getContent();
        // In the foreground the push goes to Flutter with appForeground "1"; otherwise it becomes
        // a system notification.
        if (Utils.isAppForeground()) {
          Logger.e("应用在前台");
          handleForegroundPush(pushContent);
        } else {
          // A null or empty push received in the background is ignored.
          if (null != notification.getContent() && !notification.getContent().isEmpty()) {

            // Content that is not valid JSON makes Gson throw here.
            PushBean pushBean = new Gson().fromJson(notification.getContent(), PushBean.class);
            String pushType = pushBean.getPushType();

            // A push without a pushType shows no notification.
            if (null == pushType) return;
            // Push types not listed below go to the system channel.
            String channelId = "sysPush";

            // Matching ignores case, so "HOUSEPUSH" also selects the housePush channel.
            if (pushType.equalsIgnoreCase("housePush")) {
              channelId = "housePush";
            } else if (pushType.equalsIgnoreCase("customerPush")) {
              channelId = "customerPush";
            } else if (pushType.equalsIgnoreCase("register")
              || pushType.equalsIgnoreCase("sysCustomizePush")
              || pushType.equalsIgnoreCase("orderNotice")
              || pushType.equalsIgnoreCase("tuikePush")
              || pushType.equalsIgnoreCase("versionUpdateDesc")
              || pushType.equalsIgnoreCase("versionUpdateorecastPush")
              || pushType.equalsIgnoreCase("newNewsPush")
              || pushType.equalsIgnoreCase("stirupMaterialUpdatePush")
              || pushType.equalsIgnoreCase("vipExpirePush")
              || pushType.equalsIgnoreCase("vipBuyOverPush")
              || pushType.equalsIgnoreCase("vipGift")
              || pushType.equalsIgnoreCase("pointGift")
              || pushType.equalsIgnoreCase("houseBuyOutOverPush")
              || pushType.equalsIgnoreCase("point")
              || pushType.equalsIgnoreCase("brokerAttestationHandler")
              || pushType.equalsIgnoreCase("activityPush")
              || pushType.equalsIgnoreCase("buildingReport")
              || pushType.equalsIgnoreCase("weekReport")
              ) {
              channelId = "sysPush";
            } else if (pushType.equalsIgnoreCase("visitPush")
              || pushType.equalsIgnoreCase("buildingCollect")
              || pushType.equalsIgnoreCase("houseCollect")
              || pushType.equalsIgnoreCase("storeCollect")
              ) {
              // Visitor and collection types such as "houseCollect" go to the visitPush channel.
              channelId = "visitPush";
            }
            // The whole raw JSON is passed along, so the tap handler receives every field, not
            // just the title and body.
            notifyMessage(pushContent, pushBean.getTitle(), pushBean.getBody(), channelId);
          }
        }

      }
    });
  }

  @TargetApi(Build.VERSION_CODES.O)
  private void createNotificationChannel(String channelId, String channelName, int importance) {
    // Creating a channel whose id already exists does not change its importance, so repeating this
    // in each onCreate does no harm.
    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.createNotificationChannel(channel);
  }

  /**
   * 收到消息,通知处理
   *
   * @param pushContent 透传的内容
   * @param title       通知title
   * @param content     通知内容
   * @param channelId   channel id
   */
  public void notifyMessage(String pushContent, String title, String content, String channelId) {

    // Wraps the raw JSON, e.g. {"pushType":"housePush"} becomes
    // {"push":{"pushType":"housePush"},"appForeground":"0"}. The result is valid JSON only if
    // pushContent is.
    pushContent = "{\"push\":" + pushContent + ",\"appForeground\":\"0\"}";

    Intent intent = new Intent(this, PushCustomNotificationReceiver.class);
    intent.putExtra("pushContent", pushContent);
    // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras of
    // the single shared PendingIntent.
    PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
      .setContentTitle(title)
      .setContentText(content)
      .setWhen(System.currentTimeMillis())
      .setSmallIcon(R.mipmap.ic_launcher)
      .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
      .setAutoCancel(true)
      .setDefaults(Notification.DEFAULT_ALL)
      .setContentIntent(pi)
      .setFullScreenIntent(pi, true);
    Notification notification = builder.build();

    // The fixed id 1 makes each new notification replace the one before, so only the latest push
    // is shown.
    notificationManager.notify(1, notification);
  }

  private void handleForegroundPush(String pushContent) {
    // Uses the same envelope as notifyMessage, but "1" marks that the app was in the foreground.
    pushContent = "{\"push\":" + pushContent + ",\"appForeground\":\"1\"}";
    sinkPushResult(pushContent);
  }

  /**
   * MAIN thread mode delivers posted strings on the UI thread, where the Flutter event sink must
   * be called.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDataSynEvent(String content) {
    if (content != null) {
      sinkPushResult(content);
    }
  }
  //endregion

  //region ==============================================================OnActivityResult
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_CUT_VIDEO) {
      if (resultCode == RESULT_OK) {
        // The trim screen returns its path under "path"; the record screen uses "videoPath".
        String cutVideoPath = data.getStringExtra("path");
        videoCutResult.success(cutVideoPath);
      } else {
        // Cancelling or failing sends null back to Dart.
        videoCutResult.success(null);
      }
      // Cleared so the same Result is not answered twice.
      videoCutResult = null;
    } else if (requestCode == REQUEST_CODE_SHOOT_VIDEO) {
      if (resultCode == RESULT_OK) {
        String videoPath = data.getStringExtra("videoPath");
        videoShootResult.success(videoPath);
      } else {
        videoShootResult.success(null);
      }
      videoShootResult = null;
    }
    // super is still called so registered plugins also see activity results.
    super.onActivityResult(requestCode, resultCode, data);
  }
  //endregion ============================================================== OnActivityResult
}

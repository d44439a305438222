/*
 * Robolectric tests of MainActivity's method-channel calls, push handling and video screens, each
 * driven through a Flutter helper. Two shadows replace SDK classes: one records analytics events,
 * and one serves a fixed ten-sample video so a trim can be checked byte for byte. Push tests
 * inject notifications through the IM helper and read the notification manager, the event list or
 * the preferences. Video tests open the screen MainActivity started, act on it, and feed its
 * result back with answer so the pending reply arrives.
 */
package cn.fg.xcjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.media.*;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.*;

import cn.cgm.flutter_nim.Helper.FlutterNIMHelper;
import cn.fg.xcjj.utils.MyPreferences;
import cn.fg.xcjj.video.*;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowMobclickAgent.class, MainActivityTest.ShadowExtractor.class})
public class MainActivityTest {
  private static final String PUSH = "{\"pushType\":\"housePush\",\"title\":\"t\",\"body\":\"b\"}";
  // JUnit makes a new instance per test, so each test gets its own freshly set-up MainActivity.
  private final Flutter flutter = new Flutter();

  @Implements(MobclickAgent.class)
  public static class ShadowMobclickAgent {
    /**
     * Holds the bare id for the two-argument onEvent and a list of id and map for the
     * three-argument one, in call order.
     */
    static final List<Object> events = new ArrayList<>();

    @Implementation
    public static void onEvent(Context context, String eventId) {
      events.add(eventId);
    }

    @Implementation
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
      events.add(List.of(eventId, map));
    }
  }

  /** A video of one track: ten one-byte samples, the n-th at n seconds. */
  @Implements(MediaExtractor.class)
  public static class ShadowExtractor {
    private int index;

    @Implementation
    protected int getTrackCount() {
      return 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
      return MediaFormat.createVideoFormat("video/avc", 640, 360);
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
      // Moves to the whole second at or before timeUs, e.g. 4,500,000 goes to sample 4.
      index = (int) (timeUs / 1_000_000);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
      // Each sample's single byte is its own index, so the trimmed file's bytes name the samples
      // copied; from index 10 on there is no sample.
      buffer.put(offset, (byte) index);
      return index < 10 ? 1 : -1;
    }

    @Implementation
    protected long getSampleTime() {
      return index * 1_000_000L;
    }

    @Implementation
    protected boolean advance() {
      return ++index < 10;
    }
  }

  @Test
  public void aesEncryptsWithTheKeyOrAnswersEmpty() {
    // The key short is 5 bytes, not an AES key length, so encryption fails and the reply is the
    // empty string.
    assertEquals(List.of("Z0s+2930lt0e9WoETPEbBW=="), flutter.call("aes", "aesKey", "0123456789abcdef", "content", "hello"));
    assertEquals(List.of("aO0j2OF2oXjDw0GXbFyf9A=="), flutter.call("aes", "aesKey", "xcjjxcjjxcjjxcjj", "content", "{\"a\":1}"));
    assertEquals(List.of(""), flutter.call("aes", "aesKey", "short", "content", "hello"));
  }

  @Test
  public void umengEventHandsTheIdAndMapToTheSdk() {
    HashMap<String, String> map = new HashMap<>(Map.of("page", "home"));
    // With a map the three-argument onEvent receives it; without one the two-argument form is
    // used.
    flutter.call("umengEvent", "eventId", "open", "map", map);
    flutter.call("umengEvent", "eventId", "close");
    assertEquals(List.of(List.of("open", map), "close"), ShadowMobclickAgent.events);
  }

  @Test
  public void callPhoneStartsACallAndRefreshMediaStoreScansAFile() {
    flutter.call("callPhone", "phoneNumber", "10086");
    assertEquals("tel:10086#Intent;action=android.intent.action.CALL;end", flutter.nextStarted().toUri(0));
    // An empty path sends no broadcast, so only the second call shows up below.
    flutter.call("refreshMediaStore", "refreshPath", "");
    flutter.call("refreshMediaStore", "refreshPath", "/sdcard/a.mp4");
    assertEquals(List.of("file:///sdcard/a.mp4#Intent;action=android.intent.action.MEDIA_SCANNER_SCAN_FILE;end"),
        shadowOf(flutter.activity.getApplication()).getBroadcastIntents().stream().map(sent -> sent.toUri(0)).toList());
  }

  @Test
  public void exitAppClearsThePushAndFinishes() {
    MyPreferences.savePushContent("{}");
    flutter.call("exitApp");
    assertEquals("", MyPreferences.getPushContent());
    assertEquals(true, flutter.activity.isFinishing());
  }

  @Test
  public void shareToDouYinNeedsAPathAndDouyin() {
    // The calls run left to right. An empty path answers 101, and with Douyin missing the check
    // answers false and a share answers 102.
    assertEquals(List.of(101, false, 102), List.of(flutter.call("shareToDouYin", "videoPath", "").get(0),
        flutter.call("isDouYinInstalled").get(0), flutter.call("shareToDouYin", "videoPath", "/a.mp4").get(0)));
    PackageInfo douyin = new PackageInfo();
    douyin.packageName = DouYinOpenApi.DOUYIN_PACKAGE;
    // Registering the package makes the stub's getPackageInfo succeed, so Douyin counts as
    // installed and the share answers 0.
    shadowOf(flutter.activity.getPackageManager()).installPackage(douyin);
    assertEquals(List.of(true, 0), List.of(flutter.call("isDouYinInstalled").get(0), flutter.call("shareToDouYin", "videoPath", "/a.mp4").get(0)));
    assertEquals(List.of("/a.mp4"), flutter.nextStarted().getStringArrayListExtra("videoPaths"));
  }

  @Test
  public void douyinAnswerIsShownOrRefused() {
    // Creating MainActivity with a type 4 answer that has an errorCode shows the code and message
    // and starts MainActivity.
    Flutter answered = new Flutter(new Intent(DouYinOpenApi.ACTION_RESPONSE).putExtra("type", 4).putExtra("errorCode", -2).putExtra("errorMsg", "cancel"));
    assertEquals("errorCode：-2\nerrorMsg：cancel", ShadowToast.getTextOfLatestToast());
    assertEquals(MainActivity.class.getName(), answered.nextStarted().getComponent().getClassName());
    // Without a type the stub treats the intent as an error, which shows a different toast once
    // the looper runs.
    new Flutter(new Intent(DouYinOpenApi.ACTION_RESPONSE));
    Flutter.idle();
    assertEquals("Intent 出错", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());
  }

  @Test
  public void checkAppUpdateOffersAnUpdateForcedOnlyByTrue() throws Exception {
    // No downloadUrl means no dialog at all.
    flutter.call("checkAppUpdate", "updateDesc", "d", "mustUpdate", "no");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // A mustUpdate other than true, here no, leaves the dialog cancelable.
    flutter.call("checkAppUpdate", "updateDesc", "d", "mustUpdate", "no", "downloadUrl", "http://127.0.0.1/a");
    assertEquals(true, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

    // Port 0 lets the system pick a free port, which is read back for the URL; the handler serves
    // a 3-byte body.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/app.apk", exchange -> {
      exchange.sendResponseHeaders(200, 3);
      exchange.getResponseBody().write("APK".getBytes());
      exchange.close();
    });
    server.start();
    // Uppercase TRUE still forces the update, so the check ignores case.
    flutter.call("checkAppUpdate", "updateDesc", "d", "mustUpdate", "TRUE", "downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
    AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(List.of("发现新版本", "d", false), List.of(shadowOf(forced).getTitle(), shadowOf(forced).getMessage(), shadowOf(forced).isCancelable()));
    forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Intent install = null;
    // One idle does not finish the download, so this polls up to 200 times at 50 ms each, 10
    // seconds, idling the looper until the install intent starts.
    for (int i = 0; i < 200 && install == null; i++) {
      Thread.sleep(50);
      Flutter.idle();
      install = flutter.nextStarted();
    }
    server.stop(0);
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The install intent's data URI must read back exactly the served bytes.
    try (InputStream apk = flutter.activity.getContentResolver().openInputStream(install.getData())) {
      assertEquals("APK", new String(apk.readAllBytes()));
    }
  }

  // Lists this process as cached, so the app's foreground check reports it as not in front.
  private void sendAppBehind() {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.pid = Process.myPid();
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) flutter.activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
  }

  // Plays the IM server. The notification goes to whatever callback MainActivity registered, and
  // the one posted with id 1 is returned, or null if there is none.
  private Notification deliver(String content) {
    FlutterNIMHelper.getInstance().deliver(new CustomNotification("server", content));
    return shadowOf((NotificationManager) flutter.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
  }

  @Test
  public void pushGoesToFlutterInFrontAndToANotificationBehind() {
    flutter.listen();
    deliver(PUSH);
    assertEquals(List.of("{\"push\":" + PUSH + ",\"appForeground\":\"1\"}"), flutter.events);
    sendAppBehind();
    // Each push type is paired with the channel its notification must use; unknown types fall back
    // to sysPush.
    for (String[] typeAndChannel : new String[][] {{"housePush", "housePush"}, {"vipGift", "sysPush"}, {"houseCollect", "visitPush"}, {"other", "sysPush"}}) {
      Notification notification = deliver("{\"pushType\":\"" + typeAndChannel[0] + "\",\"title\":\"t\",\"body\":\"b\"}");
      assertEquals(List.of(typeAndChannel[1], "t", "b"), List.of(notification.getChannelId(),
          shadowOf(notification).getContentTitle(), shadowOf(notification).getContentText()));
    }
    // Pushes that arrive while the app is behind only become notifications, so the single event is
    // still the one from the front.
    assertEquals(1, flutter.events.size());
  }

  @Test
  public void tappedPushReachesFlutterNowOrOnTheNextListen() throws Exception {
    sendAppBehind();
    Notification notification = deliver(PUSH);
    String tapped = "{\"push\":" + PUSH + ",\"appForeground\":\"0\"}";
    // Tapped before listen: the content is saved and MainActivity opened; listen then hands over
    // the saved push and clears it.
    notification.contentIntent.send();
    Flutter.idle();
    Intent opened = shadowOf(flutter.activity.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    flutter.listen();
    assertEquals("", MyPreferences.getPushContent());
    // Once listening, a tap reaches Flutter at once, marked appForeground 0 like the first.
    notification.contentIntent.send();
    Flutter.idle();
    assertEquals(List.of(tapped, tapped), flutter.events);
  }

  @Test
  public void vendorPushIsHandedOnAsATappedOne() {
    flutter.listen();
    // A view URI's query parameters and plain extras each become the push map forwarded as a
    // tapped push.
    Robolectric.buildActivity(MixPushActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xcjj://push?id=7"))).setup();
    Robolectric.buildActivity(MixPushActivity.class, new Intent().putExtra("pushType", "visitPush")).setup();
    Flutter.idle();
    assertEquals(List.of("{\"push\":{\"id\":\"7\"},\"appForeground\":\"0\"}", "{\"push\":{\"pushType\":\"visitPush\"},\"appForeground\":\"0\"}"), flutter.events);
  }

  private Activity open(Class<? extends Activity> screenClass) {
    // Gives /v.mp4 a 10-second duration for the trim screen, then builds the next screen
    // MainActivity started, with its intent. Call it right after the call that starts that screen.
    ShadowMediaMetadataRetriever.addMetadata("/v.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    return Robolectric.buildActivity(screenClass, flutter.nextStarted()).setup().get();
  }

  private void answer(Activity screen) {
    // Feeds the screen's result code and data back to MainActivity as the answer to that screen's
    // intent, which completes the pending reply.
    shadowOf(flutter.activity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
  }

  @Test
  public void videoCutAnswersWithTheRangeWithinTheLimits() throws Exception {
    List<Object> replies = flutter.call("videoCut", "videoPath", "/v.mp4", "durationLimit", 5000, "minDuration", 1000);
    Activity screen = open(VideoTrimActivity.class);
    SeekBar start = screen.findViewById(R.id.seek_start);
    // With the end left at 10000, the span is 9000 ms, over the 5000 limit, so the screen stays
    // open.
    start.setProgress(1000);
    screen.findViewById(R.id.confirm).performClick();
    assertEquals(false, screen.isFinishing());
    // 4000 to 7000 passes, and the extractor shadow yields samples 4 to 7.
    start.setProgress(4000);
    ((SeekBar) screen.findViewById(R.id.seek_end)).setProgress(7000);
    screen.findViewById(R.id.confirm).performClick();
    answer(screen);
    assertArrayEquals(new byte[] {4, 5, 6, 7}, Files.readAllBytes(Paths.get((String) replies.get(0))));
  }

  @Test
  public void videoShootAnswersARecordingOfTheConfigPresets() {
    List<Object> replies = flutter.call("videoShoot", "maxRecordDuration", 10000, "minRecordDuration", 3000);
    Activity screen = open(VideoRecordActivity.class);
    View record = screen.findViewById(R.id.record);
    record.performClick();
    ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, "recorder"));
    // These are the values Config's default positions pick.
    assertEquals(List.of(1280, 720, 2_000_000, 1, MediaRecorder.VideoEncoder.H264, 10000), List.of(recorder.getVideoWidth(),
        recorder.getVideoHeight(), recorder.getVideoEncodingBitRate(), recorder.getAudioChannels(), recorder.getVideoEncoder(), recorder.getMaxDuration()));
    // Two seconds is under the 3000 ms minimum, so the tap is refused and recording goes on; after
    // two more seconds the next tap finishes.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    record.performClick();
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    record.performClick();
    answer(screen);
    assertEquals(List.of(recorder.getOutputPath()), replies);
  }

  @Test
  public void backFromTheVideoScreensAnswersNull() {
    List<Object> cut = flutter.call("videoCut", "videoPath", "/v.mp4", "durationLimit", 5000, "minDuration", 1000);
    Activity trim = open(VideoTrimActivity.class);
    List<Object> shot = flutter.call("videoShoot", "maxRecordDuration", 10000, "minRecordDuration", 3000);
    Activity shoot = open(VideoRecordActivity.class);
    // Backing out of a screen that set no result answers null for its call.
    trim.onBackPressed();
    shoot.onBackPressed();
    answer(trim);
    answer(shoot);
    assertEquals(Arrays.asList(null, null), Arrays.asList(cut.get(0), shot.get(0)));
  }
}

package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/** Stand-in for Douyin's open SDK: a share is an intent to Douyin, whose answer comes as ACTION_RESPONSE. */
public class DouYinOpenApi {
  public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
  public static final String ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE";
  public static final String ACTION_RESPONSE = "com.bytedance.sdk.open.douyin.RESPONSE";
  private final Activity activity;

  public DouYinOpenApi(Activity activity) {
    this.activity = activity;
  }

  public boolean isAppInstalled() {
    try {
      activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Returns nothing; the SDK's share returns a boolean.
   */
  public void share(Share.Request request) {
    activity.startActivity(new Intent(ACTION_SHARE).setPackage(DOUYIN_PACKAGE)
        .putStringArrayListExtra("videoPaths", request.mMediaContent.mMediaObject.mVideoPaths)
        .putExtra("state", request.mState)
        .putExtra("callerPackage", activity.getPackageName())
        .putExtra("callerLocalEntry", request.callerLocalEntry));
  }

  /**
   * Returns nothing; the SDK's handleIntent returns a boolean.
   */
  public void handleIntent(Intent intent, IApiEventHandler handler) {
    if (intent == null || !ACTION_RESPONSE.equals(intent.getAction())) {
      return;
    }
    if (intent.getIntExtra("type", 0) != Share.TYPE_SHARE || !intent.hasExtra("errorCode")) {
      handler.onErrorIntent(intent);
      return;
    }
    Share.Response response = new Share.Response();
    response.errorCode = intent.getIntExtra("errorCode", 0);
    response.errorMsg = intent.getStringExtra("errorMsg");
    handler.onResp(response);
  }
}

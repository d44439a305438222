package cn.cgm.flutter_nim.Helper;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

/** Stand-in for the flutter_nim plugin's helper and, through deliver, for the IM server. */
public class FlutterNIMHelper {
  private static final FlutterNIMHelper INSTANCE = new FlutterNIMHelper();
  private IMHelperNotificationCallback notificationCallback;

  public static FlutterNIMHelper getInstance() {
    return INSTANCE;
  }

  public void registerNotificationCallback(IMHelperNotificationCallback callback) {
    notificationCallback = callback;
  }

  public void deliver(CustomNotification notification) {
    notificationCallback.onEvent(notification);
  }

  public interface IMHelperNotificationCallback {
    void onEvent(CustomNotification notification);
  }
}

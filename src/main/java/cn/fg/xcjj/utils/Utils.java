package cn.fg.xcjj.utils;

import android.app.ActivityManager;

public class Utils {
  /** Whether the system ranks the app's process as in front, as it does while a screen of it shows. */
  public static boolean isAppForeground() {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(process);
    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }
}

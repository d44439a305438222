/*
 * Keeps one push content string in the default SPUtils store under pushContent; with nothing
 * saved, reading it back gives the empty string.
 */
package cn.fg.xcjj.utils;

import com.blankj.utilcode.util.SPUtils;

public class MyPreferences {
  private static final String KEY_PUSH_CONTENT = "pushContent";

  public static String getPushContent() {
    return SPUtils.getInstance().getString(KEY_PUSH_CONTENT, "");
  }

  public static void savePushContent(String pushContent) {
    SPUtils.getInstance().put(KEY_PUSH_CONTENT, pushContent);
  }
}

/*
 * Constant names for the app's custom push-related permissions, grouped in a nested permission
 * class so code can refer to them as Manifest.permission.X.
 */
package cn.fg.xcjj;

public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "cn.fg.xcjj.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "cn.fg.xcjj.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "cn.fg.xcjj.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "cn.fg.xcjj.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "cn.fg.xcjj.permission.PUSH_WRITE_PROVIDER";
    public static final String RECEIVE_MSG = "cn.fg.xcjj.permission.RECEIVE_MSG";
  }
}

/*
 * Read-only type, title and body of a push; with no setters, only reflection can fill them.
 */
package cn.fg.xcjj.netease.bean;

public class PushBean {
  private String pushType;
  private String title;
  private String body;

  public String getPushType() {
    return pushType;
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }
}

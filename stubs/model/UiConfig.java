package model;

/** Stand-in for the update library's look settings; the stand-in has one look. */
public class UiConfig {
  public String uiType;

  public void setUiType(String uiType) {
    this.uiType = uiType;
  }
}

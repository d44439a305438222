package model;

/** Stand-in for the update library's settings. */
public class UpdateConfig {
  public boolean force;
  public boolean alwaysShowDownLoadDialog;
  public boolean showNotification;
  public String apkSaveName;

  public void setForce(boolean force) {
    this.force = force;
  }

  public void setAlwaysShowDownLoadDialog(boolean alwaysShowDownLoadDialog) {
    this.alwaysShowDownLoadDialog = alwaysShowDownLoadDialog;
  }

  public void setShowNotification(boolean showNotification) {
    this.showNotification = showNotification;
  }

  public void setApkSaveName(String apkSaveName) {
    this.apkSaveName = apkSaveName;
  }
}

package update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import model.UiConfig;
import model.UpdateConfig;

/** Stand-in for the update library: it offers the update, downloads the APK and hands it to the installer. */
public class UpdateAppUtils {
  private static Context context;
  private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
  private String apkUrl;
  private String updateTitle;
  private String updateContent;
  private UpdateConfig updateConfig;

  public static void init(Context ctx) {
    context = ctx;
  }

  public static UpdateAppUtils getInstance() {
    return INSTANCE;
  }

  public UpdateAppUtils apkUrl(String apkUrl) {
    this.apkUrl = apkUrl;
    return this;
  }

  public UpdateAppUtils updateTitle(String updateTitle) {
    this.updateTitle = updateTitle;
    return this;
  }

  public UpdateAppUtils updateContent(String updateContent) {
    this.updateContent = updateContent;
    return this;
  }

  /**
   * Ignores the setting and keeps one dialog look, unlike the library, which styles its dialog
   * from UiConfig.
   */
  public UpdateAppUtils uiConfig(UiConfig uiConfig) {
    return this;
  }

  public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
    this.updateConfig = updateConfig;
    return this;
  }

  public void update() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(updateTitle).setMessage(updateContent)
        .setCancelable(!updateConfig.force).setPositiveButton("立即更新", (dialog, which) -> download());
    if (!updateConfig.force) {
      builder.setNegativeButton("暂不更新", null);
    }
    builder.show();
  }

  /**
   * Never reads showNotification, so no download notification appears, unlike the library, which
   * can show one.
   */
  private void download() {
    File apk = new File(context.getFilesDir(), updateConfig.apkSaveName + ".apk");
    ProgressDialog progress = new ProgressDialog(context);
    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progress.setCancelable(false);
    if (updateConfig.alwaysShowDownLoadDialog) {
      progress.show();
    }
    Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try {
        URLConnection connection = new URL(apkUrl).openConnection();
        long total = connection.getContentLengthLong();
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            int percent = (int) (done * 100 / Math.max(total, done));
            main.post(() -> progress.setProgress(percent));
          }
        }
        main.post(() -> context.startActivity(new Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK)));
      } catch (IOException e) {
        e.printStackTrace();
      }
      main.post(progress::dismiss);
    }).start();
  }
}

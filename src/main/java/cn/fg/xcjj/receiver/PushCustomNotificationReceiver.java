package cn.fg.xcjj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fg.xcjj.utils.MyPreferences;

import org.greenrobot.eventbus.EventBus;

/** A tapped push: kept for Flutter's next listen, posted to a listening one; then the app opens. */
public class PushCustomNotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String pushContent = intent.getStringExtra("pushContent");
    MyPreferences.savePushContent(pushContent);
    EventBus.getDefault().post(pushContent);

    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    context.startActivity(launch);
  }
}

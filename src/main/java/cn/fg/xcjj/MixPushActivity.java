/*
 * Turns whatever opened it into the same "push" envelope that MainActivity's notifications use,
 * with appForeground "0", and broadcasts it to PushCustomNotificationReceiver. Query parameters of
 * the data URI are used first, intent extras otherwise, and an empty map when neither is present.
 */
package cn.fg.xcjj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.fg.xcjj.receiver.PushCustomNotificationReceiver;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A screen with no UI: it reads the launch intent, hands it on and finishes in onCreate.
 */
public class MixPushActivity extends Activity{

  private static final String TAG = "MixPushActivity";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    parseIntent();
    finish();
  }

  void parseIntent() {
    Intent launchIntent = getIntent();
    if (launchIntent == null) {
      return;
    }
    Uri uri = launchIntent.getData();
    Bundle bundle = launchIntent.getExtras();
    // Extras are read only when the intent has no data URI, so URI parameters take priority.
    Map<String, String> map;
    if (uri != null) {
      Set<String> paramSet = uri.getQueryParameterNames();
      // The capacity is sized so the entries fit under the default 0.75 load factor without
      // resizing; for example, 6 parameters give 9.
      map = new HashMap<>(paramSet.size() * 4 / 3 + 1);
      for (String key : paramSet) {
        String val = uri.getQueryParameter(key);
        // Parameters that have no value are left out of the map.
        if (val == null) {
          continue;
        }
        map.put(key, val);
      }
    } else if (bundle != null) {
      map = new HashMap<>(bundle.size() * 4 / 3 + 1);
      for (String key : bundle.keySet()) {
        Object obj = bundle.get(key);
        // Extras are stored as strings; null values stay null, and Gson leaves those keys out of
        // the JSON by default.
        map.put(key, obj == null ? null : obj.toString());
      }
    } else {
      // With no data at all, the broadcast carries {"push":{},"appForeground":"0"}.
      map = new HashMap<>(0);
    }
    Intent push = new Intent(this, PushCustomNotificationReceiver.class);
    push.putExtra("pushContent", "{\"push\":" + new Gson().toJson(map) + ",\"appForeground\":\"0\"}");
    sendBroadcast(push);
  }
}

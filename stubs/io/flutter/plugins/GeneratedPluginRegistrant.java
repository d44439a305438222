package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

/** Stand-in for Flutter's generated plugin registrant: no plugin here needs registering. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterActivity activity) {
  }
}

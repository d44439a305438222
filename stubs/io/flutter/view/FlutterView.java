package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter engine's view: it keeps the channels' handlers and plays the Dart side. */
public class FlutterView extends View {
  public final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  public final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

  public FlutterView(Context context) {
    super(context);
  }

  public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
    // Hands arguments over unencoded, unlike Flutter, which sends them through the channel's
    // codec.
    methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
  }

  public void listen(String channel, EventChannel.EventSink sink) {
    streamHandlers.get(channel).onListen(null, sink);
  }

  public void cancel(String channel) {
    streamHandlers.get(channel).onCancel(null);
  }
}

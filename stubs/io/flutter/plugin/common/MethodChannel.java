package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

/** Stand-in for the Flutter engine's method channel. */
public final class MethodChannel {
  private final FlutterView view;
  private final String name;

  public MethodChannel(FlutterView view, String name) {
    this.view = view;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    view.methodHandlers.put(name, handler);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /**
   * Unlike Flutter's Result, this lacks error and notImplemented.
   */
  public interface Result {
    void success(Object result);
  }
}

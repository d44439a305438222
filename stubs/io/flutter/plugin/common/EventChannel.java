package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

/** Stand-in for the Flutter engine's event channel. */
public final class EventChannel {
  private final FlutterView view;
  private final String name;

  public EventChannel(FlutterView view, String name) {
    this.view = view;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    view.streamHandlers.put(name, handler);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /**
   * Unlike Flutter's EventSink, this lacks error and endOfStream.
   */
  public interface EventSink {
    void success(Object event);
  }
}

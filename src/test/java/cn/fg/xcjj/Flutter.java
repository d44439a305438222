/*
 * Test helper that builds MainActivity under Robolectric and talks to its flutter view as the Dart
 * side would. call sends a method with a map of arguments and runs the main looper, so replies are
 * gathered before it returns. listen collects event-channel messages into events. start turns the
 * call and args system properties into one call and prints the reply, any started activity and
 * every broadcast.
 */
package cn.fg.xcjj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the Flutter side with MainActivity; run as a test with -Dcall and -Dargs, it is the start. */
@RunWith(RobolectricTestRunner.class)
public class Flutter {
  final MainActivity activity;
  final List<Object> events = new ArrayList<>();

  /**
   * JUnit needs this public no-argument constructor to run start; tests that need a launch intent
   * use the other one.
   */
  public Flutter() {
    this(null);
  }

  Flutter(Intent intent) {
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  List<Object> call(String method, Object... keysAndValues) {
    HashMap<String, Object> arguments = new HashMap<>();
    // Arguments come as key, value pairs; an odd count runs past the array end and a non-String
    // key fails the cast.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    List<Object> replies = new ArrayList<>();
    activity.getFlutterView().invokeMethod("channel.fg.flutter.io/method", method, arguments, replies::add);
    idle();
    return replies;
  }

  void listen() {
    activity.getFlutterView().listen("channel.fg.flutter.io/event", events::add);
  }

  Intent nextStarted() {
    return shadowOf(activity).getNextStartedActivity();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void start() {
    // Gson reads every number in an untyped Map as a Double, e.g. 5000 as 5000.0, so whole ones
    // are narrowed below while 1.5 stays a Double.
    List<Object> keysAndValues = new ArrayList<>();
    // As Flutter's standard codec hands them over: whole numbers as Integer, maps as HashMap.
    new Gson().fromJson(System.getProperty("args", "{}"), Map.class).forEach((key, value) -> keysAndValues.addAll(List.of(key,
        value instanceof Double && (Double) value % 1 == 0 ? ((Double) value).intValue() : value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value)));
    System.out.println("reply: " + call(System.getProperty("call"), keysAndValues.toArray()));
    Intent started = nextStarted();
    System.out.println("started: " + (started == null ? null : started.toUri(0)));
    shadowOf(activity.getApplication()).getBroadcastIntents().forEach(sent -> System.out.println("broadcast: " + sent.toUri(0)));
  }
}

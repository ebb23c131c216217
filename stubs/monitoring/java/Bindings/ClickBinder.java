// Plain stand-in for an outside monitoring agent's hooks, which the app calls under mangled names
// (Bindings.ClickBinder, app.overlay.ClickBinder, Bridge.ClickBinder,
// ServiceRegistry.LifecycleTracker). Members that pass a call on do just that: the stream getters
// return the connection's stream and the listener setters set the listener on the view. The
// others only tell the agent of an event; there is no agent here, so they do nothing.
package Bindings;

import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ClickBinder {
  public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
    return connection.getInputStream();
  }

  public static InputStream getErrorStream(HttpURLConnection connection) {
    return connection.getErrorStream();
  }

  public static void bind(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
  }

  public static void bindClick(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
  }

  public static void setOnClickListener(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
  }

  public static void setClickListener(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
  }

  public static void setOnFocusChangeListener(View view, View.OnFocusChangeListener listener) {
    view.setOnFocusChangeListener(listener);
  }

  public static void setItemClickListener(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
    view.setOnItemClickListener(listener);
  }

  public static void bindItemClick(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
    view.setOnItemClickListener(listener);
  }

  // Connection steps.
  public static void beforeRequest(Object connection) {}
  public static void afterRequest(Object connection) {}
  public static void afterResponse(Object connection) {}
  public static void onRequestError(Object connection, Object error) {}
  public static void requestStarted(Object connection) {}
  public static void outputStreamOpened(Object connection) {}
  public static void responseReceived(Object connection) {}
  public static void requestFailed(Object connection, Object error) {}

  // Activity lifecycle and touches.
  public static void onCreate(Object activity, Object savedState) {}
  public static void onStart(Object activity) {}
  public static void onRestart(Object activity) {}
  public static void onResume(Object activity) {}
  public static void onPause(Object activity) {}
  public static void onStop(Object activity) {}
  public static void onDestroy(Object activity) {}
  public static void onConfigurationChanged(Object activity, Object configuration) {}
  public static void onTouch(Object activity, Object event) {}
  public static void dispatchTouchEvent(Object activity, Object event) {}

  // Fragment lifecycle.
  public static void onFragmentStart(Object fragment) {}
  public static void onFragmentResume(Object fragment) {}
  public static void onFragmentPause(Object fragment) {}
  public static void onFragmentStop(Object fragment) {}
  public static void trackStart(Object fragment) {}
  public static void trackResume(Object fragment) {}
  public static void trackPause(Object fragment) {}
  public static void trackStop(Object fragment) {}
  public static void onStarted(Object fragment) {}
  public static void onResumed(Object fragment) {}
  public static void onPaused(Object fragment) {}
  public static void onStopped(Object fragment) {}
  public static void start(Object fragment) {}
  public static void bind(Object fragment) {}
  public static void unbind(Object fragment) {}
  public static void stop(Object fragment) {}
  public static void register(Object fragment) {}
  public static void unregister(Object fragment) {}

  // Web views.
  public static void prepareWebView(Object webView) {}
  public static void bindPageFinished(Object client, Object webView, String url) {}
  public static void detachFromParent(Object webView) {}
}

// Plain stand-in for React Native's ReactContext, for running the app under Robolectric. There is
// no JS engine: callNativeModule calls a module's @ReactMethod as JS would, and what native code
// emits through getJSModule(RCTDeviceEventEmitter.class) reaches the listeners of addEventListener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ReactContext extends ContextWrapper {
  private final List<NativeModule> mNativeModules = new CopyOnWriteArrayList<>();
  private final Map<String, List<Consumer<Object>>> mEventListeners = new ConcurrentHashMap<>();
  private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity.get();
  }

  public void onHostResume(Activity activity) {
    // This only stores the activity; React Native's ReactContext also tells its registered
    // lifecycle listeners, and this stub has no way to register them. The same holds for
    // onHostDestroy below.
    mCurrentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy() {
    mCurrentActivity = new WeakReference<>(null);
  }

  public boolean hasActiveReactInstance() {
    // This is always true, even though no JS runs; React Native's ReactContext answers true only
    // while a live React instance exists.
    return true;
  }

  /**
   * Each call on the returned JS module is dropped, except emit(eventName, data), which is handed
   * to the listeners of that event.
   */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getName().equals("emit")) {
            for (Consumer<Object> listener : mEventListeners.getOrDefault((String) args[0], List.of())) {
              listener.accept(args[1]);
            }
          }
          return null;
        });
  }

  /** Stand-in only: listens, as JS would, to the events emitted under eventName. */
  public void addEventListener(String eventName, Consumer<Object> listener) {
    mEventListeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
  }

  /** Stand-in only: called by the instance manager with each package's native modules. */
  public void addNativeModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  /**
   * Stand-in only: calls the @ReactMethod methodName of the module named moduleName on this
   * thread, as JS would: a java.util.Map or List argument arrives as a ReadableMap or
   * ReadableArray, a number as the parameter's number type. When the method's last parameter is a
   * Promise and args leave it out, a promise is passed and the value it was resolved with (or null)
   * is returned; otherwise the method's own result is.
   */
  public Object callNativeModule(String moduleName, String methodName, Object... args) {
    for (NativeModule module : mNativeModules) {
      if (!module.getName().equals(moduleName)) {
        continue;
      }
      for (Method method : module.getClass().getMethods()) {
        if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
          continue;
        }
        Class<?>[] types = method.getParameterTypes();
        boolean addPromise = types.length == args.length + 1 && types[args.length] == Promise.class;
        if (!addPromise && types.length != args.length) {
          throw new IllegalArgumentException(moduleName + "." + methodName + " takes " + types.length + " arguments");
        }
        Object[] values = new Object[types.length];
        Object[] resolved = new Object[1];
        for (int i = 0; i < args.length; i++) {
          values[i] = fromJs(types[i], args[i]);
        }
        if (addPromise) {
          values[args.length] = (Promise) value -> resolved[0] = value;
        }
        try {
          Object result = method.invoke(module, values);
          return addPromise ? resolved[0] : result;
        } catch (InvocationTargetException e) {
          Throwable cause = e.getCause();
          throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
  }

  @SuppressWarnings("unchecked")
  private static Object fromJs(Class<?> type, Object arg) {
    if (arg instanceof Map && type == ReadableMap.class) {
      return Arguments.makeNativeMap((Map<String, Object>) arg);
    }
    if (arg instanceof List && type == ReadableArray.class) {
      return Arguments.makeNativeArray((List<?>) arg);
    }
    if (arg instanceof Number) {
      Number number = (Number) arg;
      if (type == int.class || type == Integer.class) {
        return number.intValue();
      }
      if (type == double.class || type == Double.class) {
        return number.doubleValue();
      }
      if (type == float.class || type == Float.class) {
        return number.floatValue();
      }
    }
    return arg;
  }
}

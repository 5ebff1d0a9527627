// Stand-in for React Native's application context. It also plays the JavaScript side: a module by
// name, a call to its @ReactMethod methods, and the device events emitted to it, in order.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new TreeMap<>();
  private final List<Object[]> emittedEvents = new ArrayList<>();
  private Activity currentActivity;
  private boolean active = true;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public Map<String, NativeModule> getNativeModules() {
    return nativeModules;
  }

  public boolean hasActiveCatalystInstance() {
    return active;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  /** Each call on the returned module is kept as {method, arguments...} for the JavaScript side. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleClass) {
    return moduleClass.cast(Proxy.newProxyInstance(moduleClass.getClassLoader(), new Class<?>[] {moduleClass},
        (proxy, method, args) -> {
          emittedEvents.add(args);
          return null;
        }));
  }

  public List<Object[]> getEmittedEvents() {
    return emittedEvents;
  }

  /** Calls a module's method as JavaScript does: by module and method name. */
  public void callMethod(String moduleName, String methodName, Object... args) throws Exception {
    NativeModule module = nativeModules.get(moduleName);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        method.invoke(module, args);
        return;
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }

  public void destroy() {
    active = false;
    for (NativeModule module : nativeModules.values()) {
      module.invalidate();
    }
  }
}

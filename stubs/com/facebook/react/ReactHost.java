// Stand-in for React Native's host: keeps the packages in order and, started once, builds one
// ReactApplicationContext with every package's native modules. No JavaScript runtime runs here.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = Collections.unmodifiableList(packages);
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  public ReactApplicationContext start() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.addNativeModule(module);
        }
      }
    }
    return reactContext;
  }

  /** Invalidates every module, as a reload does. */
  public void destroy() {
    if (reactContext != null) {
      reactContext.destroy();
      reactContext = null;
    }
  }
}

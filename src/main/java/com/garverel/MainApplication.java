/*
 * Supplies the app-wide React Native host and starts React Native when the process starts. The
 * host is built lazily, the first time getReactHost is called. It combines the autolinked packages
 * with the caller ID package and the packages from ExtraPackages. Before onCreate loads React
 * Native, it sets the same edge-to-edge flag as MainActivity on API 35 and later.
 */
package com.garverel;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.views.view.WindowUtilKt;
import com.garverel.callerid.CallerIdPackage;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MainApplication extends Application implements ReactApplication {

  /**
   * Kotlin's lazy uses its synchronized mode by default, so createReactHost runs at most once, on
   * the first getValue call, and every later call returns that same host.
   */
  private final Lazy<ReactHost> reactHost = LazyKt.lazy(() -> createReactHost(this));	

  @Override
  public ReactHost getReactHost() {
    return reactHost.getValue();
  }

  private static ReactHost createReactHost(final MainApplication application) {
    Context applicationContext = application.getApplicationContext();
    ArrayList<ReactPackage> packages = new PackageList(application).getPackages();
		// Manually registered packages are appended after the autolinked list, so the host sees
		// both.
		packages.add(new CallerIdPackage());
		packages.addAll(ExtraPackages.INSTANCE.getPackages());
    // The application context is passed rather than an activity, because the host lives as long as
    // the process.
    return DefaultReactHost.getDefaultReactHost(applicationContext, packages);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set here as well as in MainActivity, because the application's onCreate runs before any
    // activity is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      WindowUtilKt.setEdgeToEdgeFeatureFlagOn();
    }
    ReactNativeApplicationEntryPoint.loadReactNative(this);
  }
}

/*
 * Launches the React Native UI: the activity hosts the JS component registered under the name
 * below. It turns on the edge-to-edge flag on API 35 and later before the base activity is
 * created, and builds its delegate with the Fabric setting of the default new-architecture entry
 * point.
 */
package com.garverel;

import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.views.view.WindowUtilKt;

public final class MainActivity extends ReactActivity {

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The delegate ties this activity to the JS component named by getMainComponentName and
    // renders it with or without Fabric, depending on what the entry point reports.
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected String getMainComponentName() {
    return "GarveRel";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {	
    // The flag must be set before super.onCreate, because the base class runs React's activity
    // setup there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      WindowUtilKt.setEdgeToEdgeFeatureFlagOn();
    }
    super.onCreate(savedInstanceState);
  }
}

// Stand-in for React Native's edge-to-edge switch.
package com.facebook.react.views.view;

public final class WindowUtilKt {
  public static boolean edgeToEdgeFeatureFlagOn;

  private WindowUtilKt() {}

  public static void setEdgeToEdgeFeatureFlagOn() {
    edgeToEdgeFeatureFlagOn = true;
  }
}

// Stand-in for React Native's edge-to-edge switch.
package com.facebook.react.views.view;

public final class q_2 {
  public static boolean edgeToEdge;

  private q_2() {}

  public static void e() {
    edgeToEdge = true;
  }
}

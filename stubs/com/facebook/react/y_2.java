// Stand-in for React Native's native-library loader: there is no native runtime to load here.
package com.facebook.react;

import android.app.Application;

public final class y_2 {
  private y_2() {}

  public static void a(Application application) {}
}

// Stand-in for React Native's activity delegate: starts the application's host and shows a plain
// root view for the main component.
package com.facebook.react;

import android.app.Activity;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }

  void onCreate() {
    getReactHost().start();
    FrameLayout rootView = new FrameLayout(activity);
    rootView.setTag(mainComponentName);
    activity.setContentView(rootView);
  }

  void setCurrentActivity(Activity current) {
    if (getReactHost().getCurrentReactContext() != null) {
      getReactHost().getCurrentReactContext().setCurrentActivity(current);
    }
  }
}

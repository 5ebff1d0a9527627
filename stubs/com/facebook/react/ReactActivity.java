// Stand-in for React Native's activity: hands its life cycle to its delegate.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate = createReactActivityDelegate();

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  protected String getMainComponentName() {
    return null;
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate.onCreate();
  }

  /**
   * Only records this activity as current; React Native also signals a host resume to modules.
   */
  @Override
  protected void onResume() {
    super.onResume();
    delegate.setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    delegate.setCurrentActivity(null);
    super.onPause();
  }
}

/*
 * Forwards call events broadcast inside the app to JavaScript: start registers the receiver for
 * the CALL_EVENT action, each broadcast's callData bundle becomes a map emitted as a CallEvent
 * through RNCallerIdModule.sendEvent, and stop unregisters it.
 */
package callevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.garverel.callerid.RNCallerIdModule;

/**
 * Hands each call event that CallReceiver broadcasts to JavaScript as a "CallEvent" device event.
 */
public class CallEventReceiver extends BroadcastReceiver {
  private static final String ACTION_CALL_EVENT = "com.garverel.CALL_EVENT";
  private final ReactApplicationContext reactContext;
  /**
   * Guards start and stop, so repeated calls neither register twice nor unregister a receiver that
   * is not registered, which throws.
   */
  private boolean registered = false;

  public CallEventReceiver(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  public void start() {
    if (!registered) {
      reactContext.registerReceiver(this, new IntentFilter(ACTION_CALL_EVENT), Context.RECEIVER_NOT_EXPORTED);
      registered = true;
    }
  }

  public void stop() {
    if (registered) {
      reactContext.unregisterReceiver(this);
      registered = false;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle callData = intent.getBundleExtra("callData");
    // Broadcasts without the bundle are dropped.
    if (callData != null) {
      RNCallerIdModule.sendEvent(reactContext, "CallEvent", Arguments.fromBundle(callData));
    }
  }
}

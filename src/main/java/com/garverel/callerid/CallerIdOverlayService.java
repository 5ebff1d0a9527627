/*
 * Draws a caller ID window over other apps and removes it on request. onStartCommand dispatches on
 * the intent action. SHOW_OVERLAY inflates the caller_id_overlay layout, fills in the caller name
 * and number, and adds the view through the WindowManager fetched in onCreate. HIDE_OVERLAY, which
 * CallReceiver sends when a call goes off-hook or idle, removes the window and stops the service.
 * overlayView and overlayShowing track the single window, and onDestroy removes any window still
 * attached.
 */
package com.garverel.callerid;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garverel.R;

/**
 * Service that shows a caller ID overlay window.
 */
public class CallerIdOverlayService extends Service {
    private static final String TAG = "CallerIdOverlayService";
    
    private WindowManager windowManager;
    private View overlayView;
    /**
     * True only after addView has succeeded, until the view is next removed; showOverlay checks it
     * to remove the earlier window first.
     */
    private boolean overlayShowing = false;
    
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by intents passed to startService.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once per service instance; hideOverlayView still checks it for null before use.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a window that is still attached, so it does not outlive the service.
        hideOverlayView();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so it is ignored.
        if (intent == null) {
            Log.w(TAG, "Intent is null");
            return START_NOT_STICKY;
        }
        
        String action = intent.getAction();
        
        if ("SHOW_OVERLAY".equals(action)) {
            String callerName = intent.getStringExtra("caller_name");
            String phoneNumber = intent.getStringExtra("phone_number");
            // Either extra may be missing; showOverlay substitutes fallback text for nulls.
            showOverlay(callerName, phoneNumber);
        } else if ("HIDE_OVERLAY".equals(action)) {
            hideOverlayView();
            // Stops the service once the window is gone; the hideOverlayView call in onDestroy
            // then finds overlayView null and only logs a warning.
            stopSelf();
        } else {
            Log.w(TAG, "Unknown action: " + action);
        }
        
        return START_NOT_STICKY;
    }
    
    private void showOverlay(String callerName, String phoneNumber) {
        // Only one window exists at a time: a second SHOW_OVERLAY replaces the current window
        // rather than stacking a new one on it.
        if (overlayShowing) {
            // Hide existing overlay
            hideOverlayView();
        }
        
        try {
            // Create overlay view
            LayoutInflater inflater = LayoutInflater.from(this);
            // With no parent, the layout's root layout attributes are not applied; the window
            // params below set the size instead.
            overlayView = inflater.inflate(R.layout.caller_id_overlay, null);
            
            // Set caller name
            TextView callerNameView = overlayView.findViewById(R.id.caller_name);
            TextView phoneNumberView = overlayView.findViewById(R.id.phone_number);
            
            if (callerNameView != null) {
                // A missing name shows the fixed fallback label, and a missing number shows an
                // empty field.
                callerNameView.setText(callerName != null ? callerName : "Неизвестный");
            }
            if (phoneNumberView != null) {
                phoneNumberView.setText(phoneNumber != null ? phoneNumber : "");
            }
            
            // Create window layout params
            // FLAG_NOT_FOCUSABLE - the overlay does not take input focus
            // FLAG_NOT_TOUCH_MODAL - touches outside the overlay go to the windows behind it
            // FLAG_SHOW_WHEN_LOCKED - shown above the lock screen
            // FLAG_TURN_SCREEN_ON - turns the screen on when shown
            int windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

            // Full screen width and only as tall as the content. TYPE_APPLICATION_OVERLAY is
            // required from API 26 (O), and TYPE_PHONE is used below it. Both window types need
            // the draw-over-other-apps permission. TRANSLUCENT lets transparent parts of the
            // layout show the screen behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE,
                windowFlags,
                PixelFormat.TRANSLUCENT
            );
            
            // The window is centred on screen, with zero x and y offsets from that centre.
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 0;

            // Add view to window
            windowManager.addView(overlayView, params);
            // Set only once addView returns; if addView throws, the catch below leaves the flag
            // false.
            overlayShowing = true;
            
            // Overlay does NOT auto-hide - it will be hidden when call is answered or missed
            // (controlled by CallReceiver)
            
        } catch (Exception e) {
            Log.e(TAG, "Error showing overlay: " + e.getMessage(), e);
            overlayShowing = false;
        }
    }
    
    private void hideOverlayView() {
        // Both are needed to remove the view; if either is null, only the flag is reset.
        if (overlayView != null && windowManager != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                Log.e(TAG, "❌ Error removing overlay view: " + e.getMessage(), e);
                e.printStackTrace();
            } finally {
                // Cleared in finally, so state is reset even when removeView throws, and the same
                // view is not removed twice.
                overlayView = null;
                overlayShowing = false;
            }
        } else {
            if (overlayView == null) {
                Log.w(TAG, "⚠️ Overlay view is null, nothing to hide");
            }
            if (windowManager == null) {
                Log.e(TAG, "❌ WindowManager is null!");
            }
            // Keeps the flag false whenever there is no view to remove.
            overlayShowing = false;
        }
    }
}

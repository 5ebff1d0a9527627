/*
 * Exposes call-screening setup to React Native as the RNCallerId module. Promise-based methods
 * report runtime permissions, the overlay permission and the call-screening role, open the
 * matching system settings screens, and store a log-all-calls flag in the CallerIdSettings
 * preferences. The constructor creates and starts a CallEventReceiver and invalidate stops it, so
 * the receiver lives as long as the module. getStatus and getExtensionEnabledStatus turn the
 * aggregate permission check into one status string. requestPermissions only reports the current
 * state, and reloadExtension, setCallerList and removeAllCallers resolve true without side
 * effects.
 */
package com.garverel.callerid;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import callevents.CallEventReceiver;

public class RNCallerIdModule extends ReactContextBaseJavaModule {
  /**
   * Name JavaScript uses to find this module; getName returns it.
   */
  private static final String MODULE_NAME = "RNCallerId";
  private static final String TAG = "RNCallerIdModule";
  /**
   * One preference file serves the static getCallerIdPreferences accessor and the log-all-calls
   * getter and setter, so code outside this module reads the same flag.
   */
  private static final String PREFS_NAME = "CallerIdSettings";
  private static final String KEY_LOG_ALL_CALLS = "log_all_calls";
  private final ReactApplicationContext reactContext;
  /**
   * Started in the constructor and stopped in invalidate; nothing here restarts it afterward.
   */
  private CallEventReceiver callEventReceiver;

  public RNCallerIdModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.callEventReceiver = new CallEventReceiver(reactContext);
    this.callEventReceiver.start();
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @Override
  public void invalidate() {
    if (callEventReceiver != null) {
      callEventReceiver.stop();
    }
  }

  public static void sendEvent(ReactApplicationContext reactContext, String eventName, WritableMap params) {
    // Events are emitted only while the JavaScript runtime is active; otherwise they are dropped,
    // not queued.
    if (reactContext.hasActiveCatalystInstance()) {
      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    }
  }

  /**
   * Static so code without a module instance can read the same file, e.g. the log_all_calls flag
   * written by setLogAllCallsSetting.
   */
  public static SharedPreferences getCallerIdPreferences(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * True only when the four runtime permissions, notifications, overlay and the call-screening
   * role all hold; any gap is logged with every flag's value.
   */
  private boolean hasRequiredPermissions() {
    int sdkInt = Build.VERSION.SDK_INT;
    
    boolean readPhoneState = ContextCompat.checkSelfPermission(
      reactContext, android.Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED;
    
    boolean readCallLog = ContextCompat.checkSelfPermission(
      reactContext, android.Manifest.permission.READ_CALL_LOG
    ) == PackageManager.PERMISSION_GRANTED;
    
    boolean readContacts = ContextCompat.checkSelfPermission(
      reactContext, android.Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED;
    
    boolean callPhone = ContextCompat.checkSelfPermission(
      reactContext, android.Manifest.permission.CALL_PHONE
    ) == PackageManager.PERMISSION_GRANTED;
    
    // Notification permission is a runtime permission only from API 33 (TIRAMISU), so older
    // devices count it as granted.
    boolean postNotifications = true;
    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
      postNotifications = ContextCompat.checkSelfPermission(
        reactContext, android.Manifest.permission.POST_NOTIFICATIONS
      ) == PackageManager.PERMISSION_GRANTED;
    }
    
    boolean overlayPermission = Settings.canDrawOverlays(reactContext);
    
    // Starts true, so devices below API 29 or a null RoleManager pass this check;
    // isCallScreeningRoleHeld returns false in those same cases.
    boolean callScreeningRole = true;
    if (sdkInt >= Build.VERSION_CODES.Q) {
      RoleManager roleManager = (RoleManager) reactContext.getSystemService(Context.ROLE_SERVICE);
      if (roleManager != null) {
        callScreeningRole = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
      }
    }
    
    boolean basicPermissions = readPhoneState && readCallLog && readContacts && callPhone && postNotifications && overlayPermission;
    boolean hasAll = basicPermissions && callScreeningRole;
    
    if (!hasAll) {
      Log.w(TAG, "Missing permissions - Phone: " + readPhoneState + ", CallLog: " + readCallLog + ", Contacts: " + readContacts + ", CallPhone: " + callPhone + ", Notifications: " + postNotifications + ", Overlay: " + overlayPermission + ", CallScreening: " + callScreeningRole);
    }
    return hasAll;
  }

  /**
   * Resolves false rather than rejecting when the role query fails, because
   * isCallScreeningRoleHeld catches its own errors.
   */
  @ReactMethod
  public void isCallScreeningEnabled(Promise promise) {
    try {
      boolean hasRole = isCallScreeningRoleHeld();
      promise.resolve(hasRole);
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to check role: " + e.getMessage());
    }
  }
  
  private boolean isCallScreeningRoleHeld() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        RoleManager roleManager = (RoleManager) reactContext.getSystemService(Context.ROLE_SERVICE);
        if (roleManager != null) {
          return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
        } else {
          Log.w(TAG, "isCallScreeningRoleHeld: RoleManager is null");
        }
      } catch (Exception e) {
        Log.e(TAG, "isCallScreeningRoleHeld error: " + e.getMessage(), e);
      }
    }
    // Reached below API 29, with a null RoleManager, or after an error, so callers cannot tell
    // those cases from a role that is simply not held.
    return false;
  }

  @ReactMethod
  public void hasOverlayPermission(Promise promise) {
    try {
      boolean hasPermission = Settings.canDrawOverlays(reactContext);
      promise.resolve(hasPermission);
    } catch (Exception e) {
      Log.e(TAG, "Error checking overlay permission: " + e.getMessage(), e);
      promise.reject("ERROR", "Failed to check overlay permission: " + e.getMessage());
    }
  }

  /**
   * Resolves true both when the permission is already granted and when the settings screen was
   * just opened; the result does not say whether the user granted it.
   */
  @ReactMethod
  public void requestOverlayPermission(Promise promise) {
    try {
      if (!Settings.canDrawOverlays(reactContext)) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + reactContext.getPackageName()));
        // NEW_TASK lets the fallback start the screen from the application context when no
        // activity is in front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
          currentActivity.startActivity(intent);
        } else {
          reactContext.startActivity(intent);
        }
        promise.resolve(true);
      } else {
        promise.resolve(true);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error requesting overlay permission: " + e.getMessage(), e);
      promise.reject("ERROR", "Failed to request overlay permission: " + e.getMessage());
    }
  }

  @ReactMethod
  public void openSettings(Promise promise) {
    try {
      // Opens this app's system details page; openCallScreeningSettings also delegates here when
      // the role cannot be used, and this method settles whatever promise it receives.
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + reactContext.getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      reactContext.startActivity(intent);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to open settings: " + e.getMessage());
    }
  }

  @ReactMethod
  public void openCallScreeningSettings(Promise promise) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        RoleManager roleManager = (RoleManager) reactContext.getSystemService(Context.ROLE_SERVICE);
        if (roleManager != null) {
          if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
            if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
              Activity currentActivity = reactContext.getCurrentActivity();
              // Without a foreground activity it rejects rather than starting from the application
              // context.
              if (currentActivity == null) {
                Log.e(TAG, "No current activity available");
                promise.reject("ERROR", "No activity available to show dialog");
                return;
              }
              
              try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(intent);
                promise.resolve(true);
              } catch (Exception e) {
                Log.e(TAG, "Failed to open Default Apps settings: " + e.getMessage());
                try {
                  Log.w(TAG, "Opening app settings as fallback");
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.setData(Uri.fromParts("package", reactContext.getPackageName(), null));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  currentActivity.startActivity(intent);
                  promise.resolve(true);
                } catch (Exception e2) {
                  Log.e(TAG, "Failed to open any settings: " + e2.getMessage());
                  promise.reject("ERROR", "Failed to open settings: " + e.getMessage());
                }
              }
            } else {
              promise.resolve(true);
            }
          } else {
            Log.w(TAG, "ROLE_CALL_SCREENING not available, opening app settings");
            // openSettings resolves or rejects this same promise, so this branch does not settle
            // it again.
            openSettings(promise);
          }
        } else {
          Log.e(TAG, "RoleManager is null!");
          openSettings(promise);
        }
      } else {
        openSettings(promise);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error opening call screening settings: " + e.getMessage(), e);
      promise.reject("ERROR", "Failed to open call screening settings: " + e.getMessage());
    }
  }

  @ReactMethod
  public void getPermissionsStatus(Promise promise) {
    try {
      WritableMap permissions = Arguments.createMap();
      int sdkInt = Build.VERSION.SDK_INT;
      
      boolean readPhoneState = ContextCompat.checkSelfPermission(
        reactContext, android.Manifest.permission.READ_PHONE_STATE
      ) == PackageManager.PERMISSION_GRANTED;
      permissions.putBoolean("READ_PHONE_STATE", readPhoneState);
      
      boolean readCallLog = ContextCompat.checkSelfPermission(
        reactContext, android.Manifest.permission.READ_CALL_LOG
      ) == PackageManager.PERMISSION_GRANTED;
      permissions.putBoolean("READ_CALL_LOG", readCallLog);
      
      boolean readContacts = ContextCompat.checkSelfPermission(
        reactContext, android.Manifest.permission.READ_CONTACTS
      ) == PackageManager.PERMISSION_GRANTED;
      permissions.putBoolean("READ_CONTACTS", readContacts);
      
      boolean callPhone = ContextCompat.checkSelfPermission(
        reactContext, android.Manifest.permission.CALL_PHONE
      ) == PackageManager.PERMISSION_GRANTED;
      permissions.putBoolean("CALL_PHONE", callPhone);
      
      if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
        boolean postNotifications = ContextCompat.checkSelfPermission(
          reactContext, android.Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED;
        permissions.putBoolean("POST_NOTIFICATIONS", postNotifications);
      } else {
        permissions.putBoolean("POST_NOTIFICATIONS", true);
      }
      
      boolean overlayPermission = Settings.canDrawOverlays(reactContext);
      permissions.putBoolean("OVERLAY", overlayPermission);
      
      if (sdkInt >= Build.VERSION_CODES.Q) {
        RoleManager roleManager = (RoleManager) reactContext.getSystemService(Context.ROLE_SERVICE);
        if (roleManager != null) {
          boolean isCallScreeningRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
          permissions.putBoolean("CALL_SCREENING_ROLE", isCallScreeningRoleHeld);
        } else {
          permissions.putBoolean("CALL_SCREENING_ROLE", false);
        }
      } else {
        permissions.putBoolean("CALL_SCREENING_ROLE", true);
      }
      
      promise.resolve(permissions);
    } catch (Exception e) {
      Log.e(TAG, "Error getting permissions status: " + e.getMessage(), e);
      promise.reject("ERROR", "Failed to get permissions status: " + e.getMessage());
    }
  }

  @ReactMethod
  public void getStatus(Promise promise) {
    try {
      if (!hasRequiredPermissions()) {
        promise.resolve("DISABLED");
        return;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        boolean isRoleHeld = isCallScreeningRoleHeld();
        if (isRoleHeld) {
          promise.resolve("ENABLED");
        } else {
          promise.resolve("AVAILABLE_NEEDS_ACTIVATION");
        }
      } else {
        promise.resolve("ENABLED");
      }
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to get status: " + e.getMessage());
    }
  }

  @ReactMethod
  public void hasPermissions(Promise promise) {
    promise.resolve(hasRequiredPermissions());
  }

  /**
   * Shows no prompt; it resolves the same value as hasPermissions.
   */
  @ReactMethod
  public void requestPermissions(Promise promise) {
    promise.resolve(hasRequiredPermissions());
  }

  @ReactMethod
  public void getExtensionEnabledStatus(Promise promise) {
    // Passes the promise through, so the result equals getStatus.
    getStatus(promise);
  }

  @ReactMethod
  public void reloadExtension(Promise promise) {
    promise.resolve(true);
  }

  @ReactMethod
  public void setLogAllCallsSetting(boolean logAllCalls, Promise promise) {
    try {
      SharedPreferences prefs = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      // apply updates the in-memory preferences at once and writes to disk in the background, so
      // the promise resolves before the write finishes but later reads already see the value.
      prefs.edit().putBoolean(KEY_LOG_ALL_CALLS, logAllCalls).apply();
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to save setting: " + e.getMessage());
    }
  }

  @ReactMethod
  public void getLogAllCallsSetting(Promise promise) {
    try {
      SharedPreferences prefs = reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      // Defaults to false when the flag was never set.
      boolean logAllCalls = prefs.getBoolean(KEY_LOG_ALL_CALLS, false);
      promise.resolve(logAllCalls);
    } catch (Exception e) {
      promise.reject("ERROR", "Failed to get setting: " + e.getMessage());
    }
  }

  /**
   * Resolves true without storing or changing anything.
   */
  @ReactMethod
  public void setCallerList(Promise promise) {
    promise.resolve(true);
  }

  @ReactMethod
  public void removeAllCallers(Promise promise) {
    // Likewise resolves true without touching any stored data.
    promise.resolve(true);
  }
}

/*
 * Drives the caller-ID feature through the started app under Robolectric: contacts are written
 * straight into the app's SQLite database, calls are screened through CallerIdService, the overlay
 * service is started with intents, and phone and outgoing-call broadcasts are checked against the
 * CallEvent events the React context records. Each test starts a fresh application and
 * MainActivity, and module methods are called by name with TestPromise capturing the outcome.
 * Status and settings tests flip permissions, the overlay flag and the call screening role through
 * Robolectric shadows.
 */
package com.garverel.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.garverel.MainActivity;
import com.garverel.MainApplication;
import com.garverel.R;
import com.garverel.TestPromise;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Caller ID through the started app: screening, overlay, call events, status and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garverel.callerid")
public class CallerIdTest {
  private Application app;
  private ActivityController<MainActivity> activity;
  /**
   * React context of the running host; its emitted-events list is what callEvents reads.
   */
  private ReactApplicationContext js;

  @Before
  public void startApp() {
    app = RuntimeEnvironment.getApplication();
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    js = ((MainApplication) app).getReactHost().getCurrentReactContext();
  }

  /** Writes the app's database as its JavaScript side does, with one contact per name and number. */
  private void storeContacts(String... nameAndNumber) {
    // The database sits in the app's data directory, the parent of the files directory.
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir().getParentFile(), "watermelondb.db"), null);
    // The tables are created without IF NOT EXISTS, so storeContacts can run at most once per
    // test.
    db.execSQL("CREATE TABLE contacts (id TEXT, name TEXT, _status TEXT)");
    db.execSQL("CREATE TABLE contact_phones (contact_id TEXT, phone_normalized TEXT, _status TEXT)");
    // Arguments come in name, number pairs; ids follow the pair's index, so Ann then Bob become c0
    // and c2.
    for (int i = 0; i < nameAndNumber.length; i += 2) {
      db.execSQL("INSERT INTO contacts VALUES (?, ?, 'synced')", new Object[] {"c" + i, nameAndNumber[i]});
      db.execSQL("INSERT INTO contact_phones VALUES (?, ?, 'synced')", new Object[] {"c" + i, nameAndNumber[i + 1]});
    }
    db.close();
  }

  private Intent screen(String number) {
    CallerIdService service = Robolectric.setupService(CallerIdService.class);
    Call.Details details = CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).build();
    service.onScreenCall(details);
    // Whatever the lookup finds, the response must not disallow the call.
    assertFalse(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
    // Null when screening started no service, the case for an unknown number.
    return shadowOf(app).getNextStartedService();
  }

  @Test
  public void screeningShowsTheStoredNameAndAlwaysAllowsTheCall() {
    // No database exists yet, so no name is found and no overlay is started.
    assertNull(screen("+15551234567"));
    storeContacts("Ann", "15551234567", "Bob", "5559876543");
    // Formatting is ignored: the stored 15551234567 matches +1 (555) 123-4567, while the overlay
    // receives the number exactly as screened.
    Intent overlay = screen("+1 (555) 123-4567");
    assertEquals("SHOW_OVERLAY", overlay.getAction());
    assertEquals("Ann", overlay.getStringExtra("caller_name"));
    assertEquals("+1 (555) 123-4567", overlay.getStringExtra("phone_number"));
    // Bob is stored without the leading 1 yet still matches a number that has it.
    assertEquals("Bob", screen("+1 555 987 6543").getStringExtra("caller_name"));
    assertNull(screen("+1 555 000 0000"));
  }

  private Intent overlayIntent(String action, String name) {
    return new Intent(app, CallerIdOverlayService.class).setAction(action).putExtra("caller_name", name)
        .putExtra("phone_number", "555");
  }

  private List<View> overlayViews() {
    // Only the overlay's own views carry a caller_name child, which tells them apart from other
    // windows.
    return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().stream()
        .filter(view -> view.findViewById(R.id.caller_name) != null).toList();
  }

  @Test
  public void overlayIsShownReplacedAndHidden() {
    ServiceController<CallerIdOverlayService> overlay =
        Robolectric.buildService(CallerIdOverlayService.class, overlayIntent("SHOW_OVERLAY", "Ann")).create().startCommand(0, 1);
    assertEquals(1, overlayViews().size());
    assertEquals("Ann", ((TextView) overlayViews().get(0).findViewById(R.id.caller_name)).getText().toString());
    assertEquals("555", ((TextView) overlayViews().get(0).findViewById(R.id.phone_number)).getText().toString());
    // A second show replaces the view instead of stacking another, and a null name falls back to
    // the default caller name.
    overlay.withIntent(overlayIntent("SHOW_OVERLAY", null)).startCommand(0, 2);
    assertEquals(1, overlayViews().size());
    assertEquals("Неизвестный", ((TextView) overlayViews().get(0).findViewById(R.id.caller_name)).getText().toString());
    overlay.withIntent(overlayIntent("HIDE_OVERLAY", null)).startCommand(0, 3);
    // Hiding removes the view and the service stops itself.
    assertTrue(overlayViews().isEmpty());
    assertTrue(shadowOf(overlay.get()).isStoppedBySelf());

    // Answering or ending a call must ask the overlay service to hide; the main looper is idled so
    // the broadcast is delivered.
    for (String state : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
      app.sendBroadcast(phoneState(state, null));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("HIDE_OVERLAY", shadowOf(app).getNextStartedService().getAction());
    }
  }

  private static Intent phoneState(String state, String number) {
    return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
  }

  /** Sends the broadcast, lets time pass, and returns the CallEvents JavaScript got meanwhile. */
  private List<Map<String, Object>> callEvents(Intent broadcast, Duration after) {
    // Events from before the broadcast are skipped, so each call returns only its own.
    int before = js.getEmittedEvents().size();
    app.sendBroadcast(broadcast);
    // Idling for a duration also advances the clock, which runs delayed work and lets call
    // durations accrue.
    shadowOf(Looper.getMainLooper()).idleFor(after);
    return js.getEmittedEvents().subList(before, js.getEmittedEvents().size()).stream()
        .peek(event -> assertEquals("CallEvent", event[0]))
        .map(event -> ((WritableMap) event[1]).toHashMap()).toList();
  }

  @Test
  public void callEventsReachJavaScriptForKnownContactsOrEveryCallWhenSet() throws Exception {
    storeContacts("Ann", "15551234567");
    // The incoming number is reduced to its digits in the event.
    Map<String, Object> start = callEvents(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+1 555-123-4567"),
        Duration.ZERO).get(0);
    assertEquals(List.of("CALL_START", "incoming", "15551234567"),
        List.of(start.get("eventType"), start.get("direction"), start.get("phoneNumber")));
    // The system may deliver the ringing broadcast a second time without the number.
    assertTrue(callEvents(phoneState(TelephonyManager.EXTRA_STATE_RINGING, null), Duration.ofMillis(65500)).isEmpty());
    assertEquals("CALL_ANSWERED", callEvents(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null), Duration.ZERO)
        .get(0).get("eventType"));
    Map<String, Object> end = callEvents(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), Duration.ZERO).get(0);
    assertEquals("CALL_END", end.get("eventType"));
    // 65.5 s passed between the first ringing and the idle broadcast, and the event reports 65,
    // whole seconds with the fraction dropped.
    assertEquals(65, end.get("duration"));

    TestPromise logAll = new TestPromise();
    js.callMethod("RNCallerId", "getLogAllCallsSetting", logAll);
    // Logging every call is off by default, so a ringing unknown number emits nothing.
    assertEquals(false, logAll.value);
    Intent unknown = phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+1 555 000 0000");
    assertTrue(callEvents(unknown, Duration.ZERO).isEmpty());
    // Once logging every call is on, unknown numbers produce events too.
    js.callMethod("RNCallerId", "setLogAllCallsSetting", true, new TestPromise());
    js.callMethod("RNCallerId", "getLogAllCallsSetting", logAll);
    assertEquals(true, logAll.value);
    assertEquals("15550000000", callEvents(unknown, Duration.ZERO).get(0).get("phoneNumber"));

    Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234567");
    assertEquals("outgoing", callEvents(outgoing, Duration.ZERO).get(0).get("direction"));
    ((MainApplication) app).getReactHost().destroy();
    // After the React host is destroyed the same broadcast no longer reaches JavaScript.
    assertTrue(callEvents(outgoing, Duration.ZERO).isEmpty());
  }

  private Object call(String method) throws Exception {
    TestPromise promise = new TestPromise();
    js.callMethod("RNCallerId", method, promise);
    // Folding a rejection into its code lets one assertEquals cover both outcomes, as with ERROR
    // below.
    return promise.rejectedCode != null ? promise.rejectedCode : promise.value;
  }

  @Test
  public void statusIsEnabledOnlyWithEveryPermissionTheOverlayAndTheRole() throws Exception {
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
    shadowOf(app).grantPermissions(permissions);
    ShadowSettings.setCanDrawOverlays(true);
    // Every permission and the overlay are granted, yet status stays DISABLED until the app holds
    // the call screening role.
    assertEquals("DISABLED", call("getStatus"));
    shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    assertEquals("ENABLED", call("getStatus"));
    assertEquals(true, call("hasPermissions"));
    assertEquals(true, call("isCallScreeningEnabled"));
    // Losing one permission turns the status back to DISABLED and makes requestPermissions resolve
    // false.
    shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
    assertEquals("DISABLED", call("getExtensionEnabledStatus"));
    assertEquals(false, call("requestPermissions"));
    Map<String, Object> status = ((WritableMap) call("getPermissionsStatus")).toHashMap();
    // The status map has one boolean per permission plus OVERLAY and CALL_SCREENING_ROLE.
    assertEquals(Map.of("READ_PHONE_STATE", true, "READ_CALL_LOG", true, "READ_CONTACTS", false, "CALL_PHONE", true,
        "POST_NOTIFICATIONS", true, "OVERLAY", true, "CALL_SCREENING_ROLE", true), status);
  }

  @Test
  public void settingsScreensOpenFromTheCurrentActivity() throws Exception {
    ShadowSettings.setCanDrawOverlays(false);
    assertEquals(false, call("hasOverlayPermission"));
    // The request resolves true and opens the overlay settings for this package from the current
    // activity.
    assertEquals(true, call("requestOverlayPermission"));
    Intent overlaySettings = shadowOf(activity.get()).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
    assertEquals("package:com.garverel", overlaySettings.getDataString());

    // With the call screening role available, openCallScreeningSettings opens the default-apps
    // settings screen.
    shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
    assertEquals(true, call("openCallScreeningSettings"));
    assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity.get()).getNextStartedActivity().getAction());
    activity.pause();
    // With the activity paused there is no current activity, and the call rejects with code ERROR.
    assertEquals("ERROR", call("openCallScreeningSettings"));

    // openSettings starts its screen from the application, so it still works with the activity
    // paused.
    assertEquals(true, call("openSettings"));
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }
}

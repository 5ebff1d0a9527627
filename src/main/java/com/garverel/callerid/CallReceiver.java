package com.garverel.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.UUID;

/**
 * State is kept in static fields because the system may create a new receiver instance for each
 * broadcast. This lets one call's RINGING, OFFHOOK and IDLE broadcasts share it.
 */
public class CallReceiver extends BroadcastReceiver {
	private static String lastCallState = TelephonyManager.EXTRA_STATE_IDLE;
	private static String currentNumber = null;
	private static long callStartMillis = 0;
	private static boolean incomingCallActive = false;

	/**
	 * Returns true when the number is found. It also returns true when the database file is
	 * missing or any error occurs, so those cases still lead to an event being sent.
	 */
	private boolean isKnownContact(Context context, String normalizedPhone) {
		// Query WatermelonDB SQLite directly
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			File filesDir = context.getFilesDir();
			File dataDir = filesDir.getParentFile(); // app data directory
			File dbFile = new File(dataDir, "watermelondb.db");
			
			if (!dbFile.exists()) {
				// Try alternative path
				dbFile = new File(dataDir, "watermelon.db");
			}
			
			if (!dbFile.exists()) {
				Log.e("CallReceiver", "Database file does not exist: " + dbFile.getAbsolutePath());
				// Without a database, treat the number as known
				return true;
			}

			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

			// Query contact_phones table - phone_normalized is already normalized
			String query = "SELECT COUNT(*) FROM contact_phones WHERE phone_normalized = ? AND (_status IS NULL OR _status != 'deleted')";
			// Matched exactly against the digits-only form from normalizePhone. Rows whose status
			// is deleted are not counted.
			cursor = db.rawQuery(query, new String[]{normalizedPhone});
			
			boolean isKnown = false;
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				isKnown = count > 0;
			}

			return isKnown;
		} catch (Exception e) {
			Log.e("CallReceiver", "Error checking contact in DB: " + e.getMessage(), e);
			// On error, treat the number as known
			return true;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("CallReceiver", "Error closing cursor: " + e.getMessage());
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					Log.e("CallReceiver", "Error closing database: " + e.getMessage());
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every exception is logged and swallowed, so a failure never propagates out of onReceive.
		try {
			String action = intent.getAction();

			if (action != null && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				handlePhoneState(context, intent);
			} else if (action != null && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				handleOutgoingCall(context, intent);
			} else {
				Log.w("CallReceiver", "Unknown action: " + action);
			}
		} catch (Exception e) {
			Log.e("CallReceiver", "❌ Error in onReceive: " + e.getMessage(), e);
		}
	}

	/**
	 * Records the start of an outgoing call.
	 */
	private void handleOutgoingCall(Context context, Intent intent) {
		// Get phone number from intent extra directly
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
		
		// Outgoing calls set the number and start time but not incomingCallActive. Their later
		// OFFHOOK and IDLE broadcasts therefore send no ANSWERED or END event.
		if (number != null) {
			callStartMillis = System.currentTimeMillis();
			currentNumber = number;
			logCallEvent(context, "CALL_START", "outgoing", number, false, 0);
		}
	}

	private void handlePhoneState(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		
		// If state is null, this might not be a phone state broadcast
		if (state == null) {
			Log.w("CallReceiver", "State is null, returning");
			return;
		}

		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// Call answered - hide overlay
			hideOverlay(context);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			// Call ended or missed - hide overlay
			hideOverlay(context);
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// Incoming call - overlay is left as it is
		}

		// A RINGING broadcast without a number still marks the call active. logCallEvent drops
		// that event, and it keeps a number that an earlier RINGING of the call gave; while
		// currentNumber stays null, OFFHOOK and IDLE send nothing.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			incomingCallActive = true;
			if (incomingNumber != null) {
				currentNumber = incomingNumber;
			}
			callStartMillis = System.currentTimeMillis();
			logCallEvent(context, "CALL_START", "incoming", incomingNumber, false, 0);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			if (incomingCallActive && currentNumber != null) {
				logCallEvent(context, "CALL_ANSWERED", "incoming", currentNumber, true, 0);
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			if (incomingCallActive && currentNumber != null) {
				// Whole seconds since RINGING, so ring time is included. Ringing at 10000 ms and
				// idle at 75500 ms gives 65.
				long duration = (System.currentTimeMillis() - callStartMillis) / 1000;
				logCallEvent(context, "CALL_END", "incoming", currentNumber, true, duration);
			}
			// Reset on every IDLE, so the next call starts from empty state.
			incomingCallActive = false;
			currentNumber = null;
			callStartMillis = 0;
		}

		lastCallState = state;
	}

	private void hideOverlay(Context context) {
		try {
			Intent hideIntent = new Intent(context, CallerIdOverlayService.class);
			hideIntent.setAction("HIDE_OVERLAY");
			context.startService(hideIntent);
		} catch (Exception e) {
			Log.e("CallReceiver", "!!! Error hiding overlay: " + e.getMessage(), e);
		}
	}

	private void logCallEvent(Context context, String eventType, String direction,
			String phoneNumber, boolean answered, long duration) {
		try {
			boolean logAllCalls = RNCallerIdModule.getCallerIdPreferences(context).getBoolean("log_all_calls", false);

			String normalizedPhone = normalizePhone(phoneNumber);
			if (normalizedPhone == null || normalizedPhone.isEmpty()) {
				return;
			}

			// Unless all calls are logged, only numbers saved as contacts are reported
			if (!logAllCalls && !isKnownContact(context, normalizedPhone)) {
				return;
			}

			// Create call event
			WritableMap callEvent = Arguments.createMap();
			callEvent.putString("callId", UUID.randomUUID().toString());
			callEvent.putString("eventType", eventType);
			callEvent.putString("direction", direction);
			callEvent.putString("phoneNumber", normalizedPhone);
			callEvent.putString("userPhone", null);
			// Milliseconds are sent as a double, which holds current epoch values exactly;
			// WritableMap has no long setter.
			callEvent.putDouble("callTime", System.currentTimeMillis());
			callEvent.putBoolean("answered", answered);
		callEvent.putInt("duration", (int) duration);

		// Send event to JS via broadcast
		sendCallEvent(context, callEvent);
		} catch (Exception e) {
			Log.e("CallReceiver", "Error logging call: " + e.getMessage(), e);
		}
	}

	private String normalizePhone(String phone) {
		if (phone == null) {
			return null;
		}
		// Clean the phone number of all non-numeric characters
		return phone.replaceAll("[^0-9]", "");
	}

	private void sendCallEvent(Context context, WritableMap callEvent) {
		try {
			// Send event via broadcast
			Intent eventIntent = new Intent("com.garverel.CALL_EVENT");
			// Limits delivery to receivers in this app's own package.
			eventIntent.setPackage(context.getPackageName());
			eventIntent.putExtra("callData", Arguments.toBundle(callEvent));
			context.sendBroadcast(eventIntent);
		} catch (Exception e) {
			Log.e("CallReceiver", "Error sending event to JS: " + e.getMessage(), e);
		}
	}
}

/*
 * Screens each incoming call by taking the number from the call handle, stripping it to digits and
 * looking up a contact name in a local SQLite database in the app's data directory. When a name is
 * found, it asks CallerIdOverlayService to show the name and the number as received. On every
 * path, including errors, the system gets a response that lets the call ring, be logged and
 * notify. findContactName opens the database read-only for each call and closes its cursor and the
 * database before returning.
 */
package com.garverel.callerid;

import android.content.Intent;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.util.Log;

public class CallerIdService extends CallScreeningService {

  /**
   * Builds a response with all four blocking flags false, so the call proceeds normally; every
   * answer onScreenCall gives has these values.
   */
  private CallResponse buildAllowResponse() {
    CallResponse.Builder builder = new CallResponse.Builder();
    builder.setDisallowCall(false);
    builder.setRejectCall(false);
    builder.setSkipCallLog(false);
    builder.setSkipNotification(false);
    return builder.build();
  }
  
  @Override
  public void onScreenCall(Call.Details details) {
    try {
      android.net.Uri handle = details.getHandle();
      // A call with no handle, or an empty number below, has nothing to look up, so it is let
      // through at once; each early return still calls respondToCall so the system gets an answer.
      if (handle == null) {
        respondToCall(details, buildAllowResponse());
        return;
      }
      
      String incomingNumberRaw = handle.getSchemeSpecificPart();
      if (incomingNumberRaw == null || incomingNumberRaw.isEmpty()) {
        respondToCall(details, buildAllowResponse());
        return;
      }
      
      // Lookup uses the digits-only form, while the overlay gets the raw number, e.g. "+1
      // 555-123-4567" is looked up as "15551234567" but shown unchanged.
      String normalizedNumber = normalizePhoneNumber(incomingNumberRaw);
      String contactName = findContactName(normalizedNumber);
      
      if (contactName != null && !contactName.isEmpty()) {
        showCallerOverlay(contactName, incomingNumberRaw);
        
        CallResponse.Builder builder = new CallResponse.Builder();
        builder.setDisallowCall(false);
        builder.setRejectCall(false);
        builder.setSkipCallLog(false);
        builder.setSkipNotification(false);
        respondToCall(details, builder.build());
        return;
      }
      respondToCall(details, buildAllowResponse());
    } catch (Exception e) {
      // Any exception still ends with an allow response, so a lookup error does not leave the call
      // unanswered.
      Log.e("CallerIdService", "Error screening call: " + e.getMessage(), e);
      respondToCall(details, buildAllowResponse());
    }
  }
  
  private void showCallerOverlay(String name, String phoneNumber) {
    try {
      Intent overlayIntent = new Intent(this, CallerIdOverlayService.class);
      overlayIntent.setAction("SHOW_OVERLAY");
      overlayIntent.putExtra("caller_name", name);
      overlayIntent.putExtra("phone_number", phoneNumber);
      
      startService(overlayIntent);
    } catch (Exception e) {
      Log.e("CallerIdService", "Error starting overlay service: " + e.getMessage(), e);
    }
  }
  
  private String normalizePhoneNumber(String number) {
    if (number == null) return "";
    // Drops every non-digit character; a number with no digits becomes an empty string.
    return number.replaceAll("[^0-9]", "");
  }
  
  private String findContactName(String phoneNumber) {
    android.database.sqlite.SQLiteDatabase db = null;
    android.database.Cursor cursor = null;
    
    try {
      // The file is looked for in the parent of getFilesDir(); if it is missing, the lookup
      // returns null and the call is let through.
      java.io.File dbFile = new java.io.File(getFilesDir().getParentFile(), "watermelondb.db");
      if (!dbFile.exists()) {
        Log.e("CallerIdService", "Database file does not exist: " + dbFile.getAbsolutePath());
        return null;
      }
      
      db = android.database.sqlite.SQLiteDatabase.openDatabase(
        dbFile.getAbsolutePath(),
        null,
        android.database.sqlite.SQLiteDatabase.OPEN_READONLY
      );
      // Exact match on the stored normalized number, skipping a phone or contact row whose _status
      // is 'deleted'; a null _status counts as live.
      String sql = "SELECT c.name FROM contacts c " +
        "INNER JOIN contact_phones cp ON c.id = cp.contact_id " +
        "WHERE cp.phone_normalized = ? " +
        "AND (cp._status IS NULL OR cp._status != 'deleted') " +
        "AND (c._status IS NULL OR c._status != 'deleted') " +
        "LIMIT 1";
      cursor = db.rawQuery(sql, new String[]{phoneNumber});
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(0);
      }
      // No exact match: retry matching only the last ten digits
      if (phoneNumber.length() >= 10) {
        // Example: "15551234567" gives "5551234567" and the pattern "%5551234567", matching any
        // stored number ending in those digits; numbers under ten digits get no second try.
        String lastTen = phoneNumber.substring(phoneNumber.length() - 10);
        String sql2 = "SELECT c.name FROM contacts c " +
          "INNER JOIN contact_phones cp ON c.id = cp.contact_id " +
          "WHERE cp.phone_normalized LIKE ? " +
          "AND (cp._status IS NULL OR cp._status != 'deleted') " +
          "AND (c._status IS NULL OR c._status != 'deleted') " +
          "LIMIT 1";
        // The first cursor is closed before the variable is reused, because the finally block only
        // closes the cursor held last.
        cursor.close();
        cursor = db.rawQuery(sql2, new String[]{"%" + lastTen});
        if (cursor.moveToFirst()) {
          return cursor.getString(0);
        }
      }
      return null;
    } catch (Exception e) {
      Log.e("CallerIdService", "Error finding contact in database: " + e.getMessage(), e);
      return null;
    } finally {
      // Each close is guarded on its own, so a failing cursor close still lets the database close.
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          Log.e("CallerIdService", "Error closing cursor: " + e.getMessage());
        }
      }
      if (db != null) {
        try {
          db.close();
        } catch (Exception e) {
          Log.e("CallerIdService", "Error closing database: " + e.getMessage());
        }
      }
    }
  }
}

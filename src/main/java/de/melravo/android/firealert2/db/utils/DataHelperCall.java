/*
 * Static helpers that read and write call records through the content resolver, turning cursor
 * rows into CallVO objects and CallVO objects into ContentValues. List reads use the call content
 * URI, and appending a numeric id selects a single row. Writes go to the same URIs, so they pass
 * through whatever provider serves that authority. Booleans are stored as the text "true" or
 * "false" and parsed back with Boolean.parseBoolean.
 */
package de.melravo.android.firealert2.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert2.db.contract.CallContract;
import de.melravo.android.firealert2.model.CallVO;

import java.util.ArrayList;
import java.util.List;

public class DataHelperCall extends DataHelperBase {

    /**
     * Returns every call in the contract's default order; an empty table gives an empty list
     * because moveToFirst fails and the loop is skipped.
     */
    public static List<CallVO> getCallList(Context context) {
        List<CallVO> calls = new ArrayList<CallVO>();
        Cursor cur = context.getContentResolver().query(CallContract.CONTENT_URI, null, null, null, CallContract.DEFAULT_SORT_ORDER);

        if (cur.moveToFirst()) {
            do {
                calls.add(createCallBo(cur));
            } while (cur.moveToNext());
        }

        if (cur != null && !cur.isClosed()) {
            cur.close();
        }

        return calls;
    }

    public static CallVO getCall(Context context, long id) {
        CallVO call = null;
        // Addresses one row by appending the id, e.g. id 12 gives CONTENT_URI/12; returns null
        // when no row has that id.
        Cursor cur = context.getContentResolver().query(Uri.parse(CallContract.CONTENT_URI + "/" + id), null, null, null, null);
        if (cur.moveToFirst()) {
            call = createCallBo(cur);
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return call;
    }

    public static Uri insertCall(Context context, CallVO call) {
        // Returns the new row's URI exactly as the provider gives it.
        return context.getContentResolver().insert(CallContract.CONTENT_URI, createContentValues(call));
    }

    public static void updateCallPickUpTime(Context context, long id, long time) {
        ContentValues values = new ContentValues();
        values.put(CallContract.CallEntry.COLUMN_NAME_PICKUP_TIME, time);
        updateCall(context, id, values);
    }

    public static void updateCallReadStatus(Context context, long id, boolean isRead) {
        ContentValues values = new ContentValues();
        // Written as text, so updateCallReadStatus(ctx, 5, true) stores "true" in the read column
        // of row 5.
        values.put(CallContract.CallEntry.COLUMN_NAME_READ, Boolean.valueOf(isRead).toString());
        updateCall(context, id, values);
    }

    public static void updateCall(Context context, CallVO call) {
        // Rewrites every mapped column of the row named by CALL_ID; _id itself is not among the
        // values.
        updateCall(context, call.CALL_ID, createContentValues(call));
    }

    private static void updateCall(Context context, long id, ContentValues values) {
        context.getContentResolver().update(Uri.parse(CallContract.CONTENT_URI + "/" + id), values, null, null);
    }

    public static void deleteAllCalls(Context context) {
        context.getContentResolver().delete(CallContract.CONTENT_URI, null, null);
    }

    public static void deleteCall(Context context, long id) {
        context.getContentResolver().delete(Uri.parse(CallContract.CONTENT_URI + "/" + id), null, null);
    }

    /**
     * Reads each column by name, so the cursor's column order does not matter.
     */
    private static CallVO createCallBo(Cursor cursor) {
        CallVO call = new CallVO();

        call.CALL_ID = cursor.getInt(cursor.getColumnIndex("_id"));
        // Any text other than "true", ignoring case, parses as false.
        call.CALL_READ = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_READ)));
        call.CALL_PICKUP_TIME = cursor.getLong(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_PICKUP_TIME));
        call.EVENT_TIMESTAMP = cursor.getLong(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_RECEIVED_TIME));
        call.CALL_SENDER = cursor.getString(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_SENDER));
        call.CALL_TRIGGER_ID = cursor.getInt(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_TRIGGER_ID));
        call.CALL_TRIGGER_NAME = cursor.getString(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_TRIGGER_NAME));
        call.CALL_TRIGGER_COLOR = cursor.getInt(cursor.getColumnIndex(CallContract.CallEntry.COLUMN_NAME_TRIGGER_COLOR));

        return call;
    }

    private static ContentValues createContentValues(CallVO call) {
        ContentValues values = new ContentValues();

        // Keys are literal column names rather than the contract constants that createCallBo
        // reads; both must name the same columns for a written call to read back unchanged.
        values.put("read", Boolean.valueOf(call.CALL_READ).toString());
        values.put("received_time", call.EVENT_TIMESTAMP);
        values.put("pickup_time", call.CALL_PICKUP_TIME);
        // Sender and trigger name pass through nullCheck; the numeric fields are stored as given.
        values.put("sender", nullCheck(call.CALL_SENDER));
        values.put("trigger_id", call.CALL_TRIGGER_ID);
        values.put("trigger_name", nullCheck(call.CALL_TRIGGER_NAME));
        values.put("trigger_color", call.CALL_TRIGGER_COLOR);

        return values;
    }
}

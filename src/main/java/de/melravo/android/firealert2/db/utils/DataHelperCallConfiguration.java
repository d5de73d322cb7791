/*
 * Static helpers that read and write trigger configurations through the content resolver, mapping
 * each row to a CallConfigurationVO and back. Reads fetch either all triggers or only enabled
 * ones. The enabled filter relies on the status column holding the exact text "true" that this
 * class's writers produce with Boolean.toString. Single-row access appends the numeric trigger id
 * to the content URI. Full updates and the status toggle both go through one private update
 * method.
 */
package de.melravo.android.firealert2.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert2.db.contract.CallConfigurationContract;
import de.melravo.android.firealert2.model.CallConfigurationVO;

import java.util.ArrayList;
import java.util.List;

public class DataHelperCallConfiguration extends DataHelperBase {

    /**
     * Enabled triggers only, ordered by MATCHER_SORT_ORDER.
     */
    public static List<CallConfigurationVO> getActiveTriggerList(Context context) {
        return getCallTriggerList(context, false);
    }

    /**
     * Every trigger regardless of status, ordered by DEFAULT_SORT_ORDER.
     */
    public static List<CallConfigurationVO> getAllTriggerList(Context context) {
        return getCallTriggerList(context, true);
    }

    private static List<CallConfigurationVO> getCallTriggerList(Context context, boolean selectAll) {
        List<CallConfigurationVO> configs = new ArrayList<CallConfigurationVO>();
        // Bound to the ? placeholder only when filtering; the match compares text, so only a
        // status stored exactly as "true" is selected.
        String[] selectionArgs = {"true"};
        // selectAll decides both filter and order: false gives selection trigger_status= ? with
        // argument "true" and MATCHER_SORT_ORDER, true gives no selection and DEFAULT_SORT_ORDER.
        Cursor cur = context.getContentResolver().query(CallConfigurationContract.CONTENT_URI, null, !selectAll ? CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS + "= ?" : null, !selectAll ? selectionArgs : null, selectAll ? CallConfigurationContract.DEFAULT_SORT_ORDER : CallConfigurationContract.MATCHER_SORT_ORDER);
        // An empty result leaves the list empty rather than null.
        if (cur.moveToFirst()) {
            do {
                configs.add(createConfigBo(cur));
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return configs;
    }

    public static CallConfigurationVO getCallTrigger(Context context, int id) {
        // Starts from a blank object, so an unknown id returns a default CallConfigurationVO
        // rather than null, and callers cannot detect a missing trigger by a null check.
        CallConfigurationVO config = new CallConfigurationVO();
        Cursor cur = context.getContentResolver().query(Uri.parse(CallConfigurationContract.CONTENT_URI + "/" + id), null, null, null, null);
        if (cur.moveToFirst()) {
            config = createConfigBo(cur);
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        return config;
    }

    public static void insertCallTrigger(Context context, CallConfigurationVO config) {
        // The URI of the inserted row is discarded, so callers do not learn the new id from this
        // method.
        context.getContentResolver().insert(CallConfigurationContract.CONTENT_URI, createContentValues(config));
    }

    public static void updateCallTriggerStatus(Context context, int id, boolean isEnabled) {
        ContentValues values = new ContentValues();
        // Stores "true" or "false" as text, the same form that getActiveTriggerList filters on.
        values.put(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS, Boolean.valueOf(isEnabled).toString());
        updateCallTrigger(context, id, values);
    }

    public static void updateCallTrigger(Context context, CallConfigurationVO config) {
        // Overwrites every mapped column of the row named by TRIGGER_ID with the object's current
        // fields.
        updateCallTrigger(context, config.TRIGGER_ID, createContentValues(config));
    }

    /**
     * Shared by both public update paths; the id URI carries no extra selection.
     */
    private static void updateCallTrigger(Context context, int id, ContentValues values) {
        context.getContentResolver().update(Uri.parse(CallConfigurationContract.CONTENT_URI + "/" + id), values, null, null);
    }

    public static void deleteCallTrigger(Context context, int id) {
        // Removes the single trigger row with this id.
        context.getContentResolver().delete(Uri.parse(CallConfigurationContract.CONTENT_URI + "/" + id), null, null);
    }

    /**
     * Looks each column up by name. Boolean settings are stored as text and parsed; colours,
     * volume and scheduler bounds are read as ints; sound, vibration, flashlight and weekdays stay
     * strings.
     */
    private static CallConfigurationVO createConfigBo(Cursor cursor) {
        CallConfigurationVO config = new CallConfigurationVO();

        config.TRIGGER_ID = cursor.getInt(cursor.getColumnIndex("_id"));
        config.TRIGGER_NAME = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME));
        // Only text equal to "true", ignoring case, yields true; null or any other value yields
        // false.
        config.TRIGGER_STATUS = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS)));
        config.TRIGGER_LOG = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG)));
        config.TRIGGER_WILDCARD = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD)));
        config.TRIGGER_SENDER = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER));
        // Colour is held as three separate int channels, unlike the single trigger colour int on
        // CallVO.
        config.TRIGGER_COLOR_RED = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED));
        config.TRIGGER_COLOR_GREEN = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN));
        config.TRIGGER_COLOR_BLUE = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE));
        config.TRIGGER_SOUND = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND));
        config.TRIGGER_DEVICE_SETTINGS = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS)));
        config.TRIGGER_VOLUME = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME));
        config.TRIGGER_SILENT_MODE = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE)));
        config.TRIGGER_VIBRATION = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION));
        config.TRIGGER_SCREEN_ON = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON)));
        config.TRIGGER_SCREEN_DIM = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM)));
        config.TRIGGER_FLASHLIGHT = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT));
        // Scheduler bounds and weekdays are copied as stored; their format is not interpreted
        // here.
        config.TRIGGER_SCHEDULER_FROM = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM));
        config.TRIGGER_SCHEDULER_TO = cursor.getInt(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO));
        config.TRIGGER_SCHEDULER_WEEKDAYS = cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS));
        config.TRIGGER_NOTIFICATION_BAR = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR)));
        return config;
    }

    /**
     * Mirror of createConfigBo using literal keys; each key must name the column that
     * createConfigBo reads for that field to round-trip.
     */
    private static ContentValues createContentValues(CallConfigurationVO config) {
        ContentValues values = new ContentValues();

        // Name and sender go through nullCheck before being stored.
        values.put("trigger_name", nullCheck(config.TRIGGER_NAME));
        // Each boolean becomes "true" or "false" text, which createConfigBo parses and the
        // active-trigger filter compares against.
        values.put("trigger_status", Boolean.valueOf(config.TRIGGER_STATUS).toString());
        values.put("trigger_log", Boolean.valueOf(config.TRIGGER_LOG).toString());
        values.put("trigger_wildcard", Boolean.valueOf(config.TRIGGER_WILDCARD).toString());
        values.put("trigger_sender", nullCheck(config.TRIGGER_SENDER));
        values.put("trigger_color_red", config.TRIGGER_COLOR_RED);
        values.put("trigger_color_green", config.TRIGGER_COLOR_GREEN);
        values.put("trigger_color_blue", config.TRIGGER_COLOR_BLUE);
        // Sound is stored as given, as are vibration, flashlight and weekdays, so a null field is
        // written as a null column value.
        values.put("trigger_sound", config.TRIGGER_SOUND);
        values.put("trigger_device_settings", Boolean.valueOf(config.TRIGGER_DEVICE_SETTINGS).toString());
        values.put("trigger_volume", config.TRIGGER_VOLUME);
        values.put("trigger_silent_mode", Boolean.valueOf(config.TRIGGER_SILENT_MODE).toString());
        values.put("trigger_vibration", config.TRIGGER_VIBRATION);
        values.put("trigger_screenon", Boolean.valueOf(config.TRIGGER_SCREEN_ON).toString());
        values.put("trigger_screendim", Boolean.valueOf(config.TRIGGER_SCREEN_DIM).toString());
        values.put("trigger_flashlight", config.TRIGGER_FLASHLIGHT);
        values.put("trigger_scheduler_from", config.TRIGGER_SCHEDULER_FROM);
        values.put("trigger_scheduler_to", config.TRIGGER_SCHEDULER_TO);
        values.put("trigger_scheduler_weekdays", config.TRIGGER_SCHEDULER_WEEKDAYS);
        values.put("trigger_notification_bar", Boolean.valueOf(config.TRIGGER_NOTIFICATION_BAR).toString());
        return values;
    }
}

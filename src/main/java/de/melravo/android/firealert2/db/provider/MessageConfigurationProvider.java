/*
 * Exposes the Settings_sms_mms table through a content provider that accepts two URI shapes: the
 * whole collection ("messageconfig") and one row ("messageconfig/<number>"). Each data method
 * routes its URI through sUriMatcher, throws IllegalArgumentException for any other URI, and then
 * works on a database obtained from the OpenHelper created in onCreate. insert runs
 * setDefaultValues first, so every column the caller leaves out gets a fixed default before the
 * row is written. Writes call notifyChange, and query cursors register the request URI for those
 * notifications. The four data methods are synchronized on the provider instance, so calls into
 * one instance run one at a time.
 */
package de.melravo.android.firealert2.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.melravo.android.firealert2.db.OpenHelper;
import de.melravo.android.firealert2.db.contract.MessageConfigurationContract;
import de.melravo.android.firealert2.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;

public class MessageConfigurationProvider extends ContentProvider
{
	/**
	 * Flag columns get their defaults as these strings, not as Java booleans, so readers compare
	 * the stored text against "true" and "false".
	 */
	private static final String FALSE = "false";
    private OpenHelper openHelper;
    /**
     * Maps each column a query may name to the same column, so requested names pass through
     * SQLiteQueryBuilder unchanged; with a null projection the builder returns every column listed
     * here.
     */
    private static HashMap<String, String> sMessageProjectionMap;
    /**
     * Codes returned by sUriMatcher: MESSAGE_ALL for the table URI, MESSAGE_ID for a URI ending in
     * a row number.
     */
    private static final int MESSAGE_ALL = 1;
    private static final int MESSAGE_ID = 2;
    private static final UriMatcher sUriMatcher;
	private static final String TRUE = "true";
    static 
    {
        // With NO_MATCH as the root code, a URI with another authority or path matches neither
        // pattern and reaches the default branches that throw.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("de.melravo.android.firealert2.db.messageconfig.provider", "messageconfig", MESSAGE_ALL);
        // The '#' wildcard matches only a numeric segment, so for ".../messageconfig/7"
        // getLastPathSegment() later yields "7" and the row filter becomes "_id=7".
        sUriMatcher.addURI("de.melravo.android.firealert2.db.messageconfig.provider", "messageconfig/#", MESSAGE_ID);

        sMessageProjectionMap = new HashMap<String, String>();
        sMessageProjectionMap.put("_id", "_id");
        sMessageProjectionMap.put("trigger_name", "trigger_name");
        sMessageProjectionMap.put("trigger_status", "trigger_status");
        sMessageProjectionMap.put("trigger_log", "trigger_log");
        sMessageProjectionMap.put("trigger_wildcard", "trigger_wildcard");
        sMessageProjectionMap.put("trigger_sender", "trigger_sender");
        sMessageProjectionMap.put("trigger_subject_body_incl", "trigger_subject_body_incl");
        sMessageProjectionMap.put("trigger_search_condition_incl", "trigger_search_condition_incl");
        sMessageProjectionMap.put("trigger_subject_body_excl", "trigger_subject_body_excl");
        sMessageProjectionMap.put("trigger_search_condition_excl", "trigger_search_condition_excl");
        sMessageProjectionMap.put("trigger_priority", "trigger_priority");
        sMessageProjectionMap.put("trigger_color_red", "trigger_color_red");
        sMessageProjectionMap.put("trigger_color_green", "trigger_color_green");
        sMessageProjectionMap.put("trigger_color_blue", "trigger_color_blue");
        sMessageProjectionMap.put("trigger_sound", "trigger_sound");
        sMessageProjectionMap.put("trigger_device_settings", "trigger_device_settings");
        sMessageProjectionMap.put("trigger_volume", "trigger_volume");
        sMessageProjectionMap.put("trigger_silent_mode", "trigger_silent_mode");
        sMessageProjectionMap.put("trigger_tts", "trigger_tts");
        sMessageProjectionMap.put("trigger_vibration", "trigger_vibration");
        sMessageProjectionMap.put("trigger_play_sound_once", "trigger_play_sound_once");
        sMessageProjectionMap.put("trigger_duration_sound_vibration", "trigger_duration_sound_vibration");
        sMessageProjectionMap.put("trigger_alert_screen", "trigger_alert_screen");
        sMessageProjectionMap.put("trigger_notification_bar", "trigger_notification_bar");
        sMessageProjectionMap.put("trigger_screenon", "trigger_screenon");
        sMessageProjectionMap.put("trigger_screendim", "trigger_screendim");
        sMessageProjectionMap.put("trigger_duration_screen", "trigger_duration_screen");
        sMessageProjectionMap.put("trigger_flashlight", "trigger_flashlight");
        sMessageProjectionMap.put("trigger_duration_flashlight", "trigger_duration_flashlight");
        sMessageProjectionMap.put("trigger_Answer", "trigger_Answer");
        sMessageProjectionMap.put("trigger_positive_answer", "trigger_positive_answer");
        sMessageProjectionMap.put("trigger_negative_answer", "trigger_negative_answer");
        sMessageProjectionMap.put("trigger_alternative_number", "trigger_alternative_number");
        sMessageProjectionMap.put("trigger_reminder", "trigger_reminder");
        sMessageProjectionMap.put("trigger_repeater", "trigger_repeater");
        sMessageProjectionMap.put("trigger_scheduler_from", "trigger_scheduler_from");
        sMessageProjectionMap.put("trigger_scheduler_to", "trigger_scheduler_to");
        sMessageProjectionMap.put("trigger_scheduler_weekdays", "trigger_scheduler_weekdays");
        sMessageProjectionMap.put("trigger_time_correction", "trigger_time_correction");
    }

	public boolean onCreate()
	{
        // Every data method reaches the database through this helper, so they depend on this
        // having run first; returning true reports a successful start.
        openHelper = new OpenHelper(getContext());
        return true;
	}
	
	/**
	 * Deletes rows and returns how many were removed. On the table URI the caller's selection is
	 * used as is, and a null or empty selection becomes "", which SQLiteDatabase.delete treats as
	 * no WHERE clause, so every row is deleted. On a row URI the id filter is always applied and
	 * any selection is ANDed inside parentheses, e.g. "_id=7 AND (trigger_status=?)", so an OR in
	 * the selection cannot reach rows other than 7. whereArgs fill the ? placeholders of the
	 * selection in both cases.
	 */
	public synchronized int delete(Uri uri, String selection, String[] whereArgs) 
	{
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) 
        {
        case MESSAGE_ALL:
            count = db.delete("Settings_sms_mms", !TextUtils.isEmpty(selection) ? selection : "", whereArgs);
            break;

        case MESSAGE_ID:
            count = db.delete("Settings_sms_mms", "_id=" + uri.getLastPathSegment() + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the request URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	public String getType(Uri uri) 
	{
		return null;
	}

	/**
	 * Only the table URI is accepted; a row URI throws. Null values are allowed and produce a row
	 * made entirely of defaults.
	 */
	public synchronized Uri insert(Uri uri, ContentValues initialValues) 
	{
        if (sUriMatcher.match(uri) != MESSAGE_ALL) 
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        // Defaults are added to a new ContentValues, so the caller's object gains no keys.
        if (initialValues != null) 
        {
            values = new ContentValues(initialValues);
        } else 
        {
            values = new ContentValues();
        }
        // This has to run before the insert: it fills each column the caller omitted, e.g. empty
        // values give trigger_name "NAME", trigger_status "true" and trigger_priority 3.
        setDefaultValues(values);
        
        long rowId = openHelper.getWritableDatabase().insert("Settings_sms_mms", null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, which falls through to
        // the SQLException below.
        if (rowId > 0) 
        {
            // The returned URI is built from MessageConfigurationContract.CONTENT_URI plus the new
            // id rather than from the request URI, and observers are notified on that row URI.
            Uri messageUri = ContentUris.withAppendedId(MessageConfigurationContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(messageUri, null);
            return messageUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Both URI shapes use the same projection map; a row URI also adds "_id=<n>" through
	 * appendWhere, which the builder combines with the caller's selection. Without a sort order,
	 * rows come back ordered by trigger_name ascending.
	 */
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Settings_sms_mms");

        switch (sUriMatcher.match(uri)) 
        {
        case MESSAGE_ALL:
            qb.setProjectionMap(sMessageProjectionMap);
            break;

        case MESSAGE_ID:
            qb.setProjectionMap(sMessageProjectionMap);
            qb.appendWhere("_id=" + uri.getLastPathSegment());
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) 
        {
            orderBy = "trigger_name ASC";
        } else 
        {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // No grouping or HAVING clause is ever applied; the caller controls only the columns, the
        // filter and the order.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the request URI on the cursor, so a notifyChange from delete, insert or update
        // can prompt readers of this cursor to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Changes single rows only: the table URI throws, so a bulk change has to be made one row at a
	 * time. The filter is "_id=<n>" plus the caller's selection in parentheses, e.g. "_id=7 AND
	 * (trigger_status='true')". The returned count is 0 when the id does not exist or the
	 * selection excludes it, and observers are notified in that case too.
	 */
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
        if (sUriMatcher.match(uri) != MESSAGE_ID) 
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int rowCount = db.update("Settings_sms_mms", values, "_id=" + uri.getLastPathSegment() + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
	}
	
	/**
	 * Fills only the keys the caller did not supply; a key present with a null value counts as
	 * supplied and stays null. The colour channels default to 0x80 each, volume to 100, repeater
	 * to 1, and vibration and flashlight to the string "0,0"; the other numeric columns default to
	 * 0 and the text columns to "".
	 */
	private void setDefaultValues(ContentValues values) 
	{
        if (values.containsKey("trigger_name") == false) 
        {
            values.put("trigger_name", "NAME");
        }
        if (values.containsKey("trigger_status") == false) 
        {
            values.put("trigger_status", TRUE);
        }
        if (values.containsKey("trigger_log") == false) 
        {
            values.put("trigger_log", TRUE);
        }
        if (values.containsKey("trigger_wildcard") == false) 
        {
            values.put("trigger_wildcard", FALSE);
        }
        if (values.containsKey("trigger_sender") == false) 
        {
            values.put("trigger_sender", "");
        }
        if (values.containsKey("trigger_subject_body_incl") == false) 
        {
            values.put("trigger_subject_body_incl", "");
        }
        if (values.containsKey("trigger_search_condition_incl") == false) 
        {
            values.put("trigger_search_condition_incl", 0);
        }
        if (values.containsKey("trigger_subject_body_excl") == false) 
        {
            values.put("trigger_subject_body_excl", "");
        }
        if (values.containsKey("trigger_search_condition_excl") == false) 
        {
            values.put("trigger_search_condition_excl", 0);
        }
        if (values.containsKey("trigger_priority") == false) 
        {
            values.put("trigger_priority", 3);
        }
        if (values.containsKey("trigger_color_red") == false) 
        {
            values.put("trigger_color_red", 0x80);
        }
        if (values.containsKey("trigger_color_green") == false) 
        {
            values.put("trigger_color_green", 0x80);
        }
        if (values.containsKey("trigger_color_blue") == false) 
        {
            values.put("trigger_color_blue", 0x80);
        }
        if (values.containsKey("trigger_sound") == false) 
        {
            values.put("trigger_sound", 0);
        }
        if (values.containsKey("trigger_device_settings") == false) 
        {
            values.put("trigger_device_settings", FALSE);
        }
        if (values.containsKey("trigger_volume") == false) 
        {
            values.put("trigger_volume", 100);
        }
        if (values.containsKey("trigger_silent_mode") == false) 
        {
            values.put("trigger_silent_mode", TRUE);
        }
        if (values.containsKey("trigger_tts") == false) 
        {
            values.put("trigger_tts", FALSE);
        }
        if (values.containsKey("trigger_vibration") == false) 
        {
            values.put("trigger_vibration", "0,0");
        }
        if (values.containsKey("trigger_play_sound_once") == false) 
        {
            values.put("trigger_play_sound_once", FALSE);
        }
        if (values.containsKey("trigger_play_sound_once") == false) 
        {
            values.put("trigger_play_sound_once", FALSE);
        }
        if (values.containsKey("trigger_duration_sound_vibration") == false) 
        {
            values.put("trigger_duration_sound_vibration", 0);
        }
        if (values.containsKey("trigger_alert_screen") == false) 
        {
            values.put("trigger_alert_screen", 0);
        }
        if (values.containsKey("trigger_notification_bar") == false) 
        {
            values.put("trigger_notification_bar", FALSE);
        }
        if (values.containsKey("trigger_screenon") == false) 
        {
            values.put("trigger_screenon", FALSE);
        }
        if (values.containsKey("trigger_screendim") == false) 
        {
            values.put("trigger_screendim", FALSE);
        }
        if (values.containsKey("trigger_duration_screen") == false) 
        {
            values.put("trigger_duration_screen", 0);
        }
        if (values.containsKey("trigger_flashlight") == false) 
        {
            values.put("trigger_flashlight", "0,0");
        }
        if (values.containsKey("trigger_duration_flashlight") == false) 
        {
            values.put("trigger_duration_flashlight", 0);
        }
        if (values.containsKey("trigger_Answer") == false) 
        {
            values.put("trigger_Answer", FALSE);
        }
        if (values.containsKey("trigger_positive_answer") == false) 
        {
            values.put("trigger_positive_answer", "");
        }
        if (values.containsKey("trigger_negative_answer") == false) 
        {
            values.put("trigger_negative_answer", "");
        }
        if (values.containsKey("trigger_alternative_number") == false) 
        {
            values.put("trigger_alternative_number", "");
        }
        if (values.containsKey("trigger_reminder") == false) 
        {
            values.put("trigger_reminder", 0);
        }
        if (values.containsKey("trigger_repeater") == false) 
        {
            values.put("trigger_repeater", 1);
        }
        if (values.containsKey("trigger_scheduler_from") == false) 
        {
            values.put("trigger_scheduler_from", 0);
        }
        if (values.containsKey("trigger_scheduler_to") == false) 
        {
            values.put("trigger_scheduler_to", 0);
        }
        if (values.containsKey("trigger_scheduler_weekdays") == false) 
        {
        	// one flag per day of the week, all enabled
        	boolean weekdays[] = new boolean[7];
            Arrays.fill(weekdays, true);
            // Utils.getStringFromBooleanArray turns the seven flags into the string that the
            // column stores.
            values.put("trigger_scheduler_weekdays", Utils.getStringFromBooleanArray(weekdays));
        }
        if (values.containsKey("trigger_time_correction") == false) 
        {
            values.put("trigger_time_correction", 0);
        }
	}
}

/*
 * Exposes the Settings_call table through a content provider, where a URI names either the whole
 * table or one row by numeric id. Each operation matches the URI, gets a database from the shared
 * helper, runs the SQL and then notifies observers of the affected URI. Insert fills every absent
 * column with a default first, so a row can be created from empty values. Queries go through a
 * projection map of the table's columns. The returned cursor watches the queried URI, so later
 * delete, insert or update notifications reach it. onCreate must run first because it creates the
 * helper that every operation uses.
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
import de.melravo.android.firealert2.db.contract.CallConfigurationContract;
import de.melravo.android.firealert2.db.contract.CallConfigurationContract.CallConfigurationEntry;
import de.melravo.android.firealert2.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;

public class CallConfigurationProvider extends ContentProvider {

    /**
     * Created in onCreate; each operation asks it for a readable or writable database per call
     * instead of keeping one.
     */
    private OpenHelper openHelper;

    /**
     * Resolves incoming URIs to CALL_ALL or CALL_ID; any other URI gives NO_MATCH, which every
     * operation except getType rejects with IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Boolean columns are stored as these strings, so for example a new row's status is the text
     * "true", not 1.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

	private static final int CALL_ALL = 1;
	private static final int CALL_ID = 2;

	/**
	 * Identity map from requested column name to table column; with it set, SQLiteQueryBuilder
	 * rejects projection columns not listed here, and a null projection selects every listed
	 * column, so each entry must exist in the table.
	 */
	private static HashMap<String, String> sCallProjectionMap;
	
	
	static {
	    sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    sUriMatcher.addURI("de.melravo.android.firealert2.db.callconfig.provider", "callconfig", CALL_ALL);
	    // The "#" wildcard matches only a numeric segment, so callconfig/5 gives CALL_ID while
	    // callconfig/abc gives NO_MATCH.
	    sUriMatcher.addURI("de.melravo.android.firealert2.db.callconfig.provider", "callconfig/#", CALL_ID);
	    
	    sCallProjectionMap = new HashMap<String, String>();
	    sCallProjectionMap.put("_id", "_id");
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME, CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS, CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG, CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD, CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED, CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN, CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE, CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS, CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME, CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION, CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR, CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT, CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO);
        sCallProjectionMap.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS, CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS);
	}
	 
	@Override
	public boolean onCreate() {
		// Only builds the helper; returning true reports that the provider loaded.
		openHelper = new OpenHelper(getContext());
		return true;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] whereArgs) {
	    SQLiteDatabase db = openHelper.getWritableDatabase();
	    int count;
	    // For the table URI the caller's selection is used as is, so a null selection deletes
	    // every row and returns their count.
	    switch (sUriMatcher.match(uri)) {
	        case CALL_ALL:
	            count = db.delete(
	            		"Settings_call",
	                    selection,
	                    whereArgs);
	            break;

	        case CALL_ID:
	            // The id from the path is ANDed with any caller selection, e.g. callconfig/5 with
	            // "a=?" becomes "_id=5 AND (a=?)", and whereArgs bind only to the caller's
	            // placeholders.
	            count = db.delete(
	            		"Settings_call",
	            		"_id=" + uri.getLastPathSegment() +
	                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
	                    whereArgs);
	            break;

	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	
	    // Observers of the given URI are notified even when nothing was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either URI form.
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {
	    ContentValues values;
	
	    // Validate the requested uri
	    if (sUriMatcher.match(uri) != CALL_ALL) {
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	
	    if (initialValues != null) {
	        // Works on a copy so the defaults added below do not change the caller's object.
	        values = new ContentValues(initialValues);
	    } else {
	        values = new ContentValues();
	    }

	    // Must run before the insert so that every column has a value even when the caller passed
	    // null or empty values.
	    setDefaultValues(values);
	
	    SQLiteDatabase db = openHelper.getWritableDatabase();
	
	    // SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so only a positive
	    // id means success.
	    long rowId = db.insert("Settings_call", null, values);
	
	    if (rowId > 0) {
	        // The new row's URI is built from the contract's CONTENT_URI with the new id, and it
	        // is this URI, not the one passed in, that observers are told about.
	        Uri rowUri = ContentUris.withAppendedId(CallConfigurationContract.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(rowUri, null);
	        return rowUri;
	    }
	
	    throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Settings_call");

        switch (sUriMatcher.match(uri)) {
            case CALL_ALL:
            	// Both forms use the same column map; the id form also adds an _id condition,
            	// which the builder ANDs with the caller's selection.
            	qb.setProjectionMap(sCallProjectionMap);
                break;
            case CALL_ID:
            	qb.setProjectionMap(sCallProjectionMap);
            	qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // A null or empty sort order falls back to the contract's default.
            orderBy = CallConfigurationContract.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor c = qb.query(
            db,            // The database to query
            projection,    // The columns to return from the query
            selection,     // The columns for the where clause
            selectionArgs, // The values for the where clause
            null,          // don't group the rows
            null,          // don't filter by row groups
            orderBy        // The sort order
        );

        // Ties the cursor to the queried URI so notifyChange from delete, insert or update can
        // tell its observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only single rows can be updated; the table URI falls to the default branch and throws.
		int count;
	    switch (sUriMatcher.match(uri)) {
	        case CALL_ID:
	
	            SQLiteDatabase db = openHelper.getWritableDatabase();
	            // The id from the path is ANDed with any caller selection, and selectionArgs bind
	            // only to the caller's placeholders.
	            count = db.update(
	            		"Settings_call",
	                    values,
	                    "_id=" + uri.getLastPathSegment()
	                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
	                    selectionArgs);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }

	    // Notifies observers of the given URI even when no row matched.
	    getContext().getContentResolver().notifyChange(uri, null);	
    	return count;
	}

	/**
	 * Fills only keys that are absent; a key that is present, even with a null value, is left
	 * alone. With empty values a row gets name "NAME", status and log "true", colors 128 each,
	 * volume 100, silent mode "true", and "0,0" for vibration and flashlight.
	 */
	private void setDefaultValues(ContentValues values) {
		
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME, "NAME");
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS, TRUE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG, TRUE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD, FALSE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER, "");
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED, 128);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN, 128);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE, 128);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND, 0);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS, FALSE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME, 100);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE, TRUE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION) == false) {
	        values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION, "0,0");
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR, FALSE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON, FALSE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM, FALSE);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT, "0,0");
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM, 0);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO) == false) {
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO, 0);
	    }
		if (values.containsKey(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS) == false) {
			// all seven weekdays enabled by default
			boolean[] weekdays = new boolean[7];
			Arrays.fill(weekdays, true);
			// ContentValues has no put for boolean arrays, so the seven flags are turned into a
			// string by the Utils helper before they are stored.
			values.put(CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS, Utils.getStringFromBooleanArray(weekdays));
	    }
	}

}

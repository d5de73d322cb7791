/*
 * Exposes the Calls table through a content provider, where a URI names either the whole table or
 * one row by numeric id. Each operation gets a database from the shared helper, runs the SQL and
 * notifies observers. Insert first fills absent columns, so a new call entry is unread with zero
 * times and trigger values and an empty sender unless the caller sets them. Queries use a
 * projection map of the table's columns and return a cursor that watches the queried URI. onCreate
 * must run first because it creates the helper used by every operation.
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
import de.melravo.android.firealert2.db.contract.CallContract;
import de.melravo.android.firealert2.db.contract.CallContract.CallEntry;

import java.util.HashMap;

public class CallProvider extends ContentProvider {
	 
	private OpenHelper openHelper;
	 
	/**
	 * Resolves call to CALL_ALL and call/# to CALL_ID; any other URI is rejected by every
	 * operation except getType.
	 */
	private static final UriMatcher sUriMatcher;
	private static final String FALSE = "false";

	private static final int CALL_ALL = 1;
	private static final int CALL_ID = 2;

	/**
	 * Identity column map; the query builder rejects columns not listed, and a null projection
	 * selects all of them.
	 */
	private static HashMap<String, String> sCallProjectionMap;
	
	
	static {
	    sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    sUriMatcher.addURI("de.melravo.android.firealert2.db.call.provider", "call", CALL_ALL);
	    sUriMatcher.addURI("de.melravo.android.firealert2.db.call.provider", "call/#", CALL_ID);
	    
	    sCallProjectionMap = new HashMap<String, String>();
	    sCallProjectionMap.put("_id", "_id");
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_READ, CallEntry.COLUMN_NAME_READ);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_PICKUP_TIME, CallEntry.COLUMN_NAME_PICKUP_TIME);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_RECEIVED_TIME, CallEntry.COLUMN_NAME_RECEIVED_TIME);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_SENDER, CallEntry.COLUMN_NAME_SENDER);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_TRIGGER_ID, CallEntry.COLUMN_NAME_TRIGGER_ID);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_TRIGGER_NAME, CallEntry.COLUMN_NAME_TRIGGER_NAME);
	    sCallProjectionMap.put(CallEntry.COLUMN_NAME_TRIGGER_COLOR, CallEntry.COLUMN_NAME_TRIGGER_COLOR);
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
	    switch (sUriMatcher.match(uri)) {
	        case CALL_ALL:
	            // With the table URI and a null selection, every row is deleted.
	            count = db.delete(
	            		"Calls",
	                    selection,
	                    whereArgs);
	            break;

	        case CALL_ID:
	            // For an id URI the id is ANDed with the caller's selection, e.g. call/7 with
	            // "a=?" becomes "_id=7 AND (a=?)".
	            count = db.delete(
	            		"Calls",
	            		"_id=" + uri.getLastPathSegment() +
	                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
	                    whereArgs);
	            break;

	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	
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
	        // Copies the values so the defaults below do not change the caller's object.
	        values = new ContentValues(initialValues);
	    } else {
	        values = new ContentValues();
	    }

	    setDefaultValues(values);
	
	    SQLiteDatabase db = openHelper.getWritableDatabase();
	
	    long rowId = db.insert("Calls", null, values);
	
	    // A failed insert returns -1, so only a positive id counts; the URI for the new row is
	    // built from CallContract.CONTENT_URI and is the one that gets notified.
	    if (rowId > 0) {
	        Uri rowUri = ContentUris.withAppendedId(CallContract.CONTENT_URI, rowId);
	        getContext().getContentResolver().notifyChange(rowUri, null);
	        return rowUri;
	    }
	
	    throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Calls");

        switch (sUriMatcher.match(uri)) {
            case CALL_ALL:
            	qb.setProjectionMap(sCallProjectionMap);
                break;
            case CALL_ID:
            	qb.setProjectionMap(sCallProjectionMap);
            	// The id condition is ANDed by the builder with any caller selection.
            	qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // A null or empty sort order falls back to the contract's default.
            orderBy = CallContract.DEFAULT_SORT_ORDER;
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

        // Lets later change notifications on this URI reach the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
	    switch (sUriMatcher.match(uri)) {
	        // Only id URIs can be updated; the table URI throws.
	        case CALL_ID:
	
	            SQLiteDatabase db = openHelper.getWritableDatabase();
	            count = db.update(
	            		"Calls",
	                    values,
	                    "_id=" + uri.getLastPathSegment()
	                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
	                    selectionArgs);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }

	    // Observers are notified even when no row matched.
	    getContext().getContentResolver().notifyChange(uri, null);	
    	return count;
	}

	/**
	 * Sets only keys that are absent; a key that is present with a null value stays null.
	 */
	private void setDefaultValues(ContentValues values) {
		
		if (values.containsKey(CallEntry.COLUMN_NAME_READ) == false) {
	        values.put(CallEntry.COLUMN_NAME_READ, FALSE);
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_PICKUP_TIME) == false) {
	        values.put(CallEntry.COLUMN_NAME_PICKUP_TIME, 0);
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_RECEIVED_TIME) == false) {
	        values.put(CallEntry.COLUMN_NAME_RECEIVED_TIME, 0);
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_SENDER) == false) {
	        values.put(CallEntry.COLUMN_NAME_SENDER, "");
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_TRIGGER_ID) == false) {
	        values.put(CallEntry.COLUMN_NAME_TRIGGER_ID, 0);
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_TRIGGER_NAME) == false) {
	        values.put(CallEntry.COLUMN_NAME_TRIGGER_NAME, "");
	    }
		if (values.containsKey(CallEntry.COLUMN_NAME_TRIGGER_COLOR) == false) {
	        values.put(CallEntry.COLUMN_NAME_TRIGGER_COLOR, 0);
	    }
	}

}

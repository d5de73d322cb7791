/*
 * Exposes the Messages table through a content provider with a collection URI ("message") and a
 * single-row URI ("message/<number>"), both routed by sUriMatcher; any other URI throws
 * IllegalArgumentException. Each data method works on a database from the OpenHelper created in
 * onCreate and is synchronized on the provider instance. insert runs setDefaultValues first, so
 * missing columns get defaults; update accepts only row URIs; and query sorts by
 * MessageContract.DEFAULT_SORT_ORDER when no order is given. Writes call notifyChange, and query
 * cursors register the request URI for those notifications.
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
import de.melravo.android.firealert2.db.contract.MessageContract;
import de.melravo.android.firealert2.db.contract.MessageContract.MessageEntry;

import java.util.HashMap;

public class MessageProvider extends ContentProvider
{
	/**
	 * The read flag's default is put as this string, not as a Java boolean.
	 */
	private static final String FALSE = "false";
    private OpenHelper openHelper;

    /**
     * Column names come from MessageEntry, and each maps to itself; with a null projection the
     * query builder returns all of these columns.
     */
    private static HashMap<String, String> sMessageProjectionMap;
    private static final int MESSAGE_ALL = 1;
    private static final int MESSAGE_ID = 2;
    private static final UriMatcher sUriMatcher;
    
    static 
    {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("de.melravo.android.firealert2.db.message.provider", "message", MESSAGE_ALL);
        // The '#' wildcard matches only digits, so ".../message/42" gives MESSAGE_ID and the row
        // filter "_id=42".
        sUriMatcher.addURI("de.melravo.android.firealert2.db.message.provider", "message/#", MESSAGE_ID);

        sMessageProjectionMap = new HashMap<String, String>();
        sMessageProjectionMap.put("_id", "_id");
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_READ, MessageEntry.COLUMN_NAME_READ);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_SENT_TIME, MessageEntry.COLUMN_NAME_SENT_TIME);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_RECEIVED_TIME, MessageEntry.COLUMN_NAME_RECEIVED_TIME);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_SENDER, MessageEntry.COLUMN_NAME_SENDER);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_SUBJECT, MessageEntry.COLUMN_NAME_SUBJECT);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_MESSAGE, MessageEntry.COLUMN_NAME_MESSAGE);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_TRIGGER_ID, MessageEntry.COLUMN_NAME_TRIGGER_ID);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_TRIGGER_NAME, MessageEntry.COLUMN_NAME_TRIGGER_NAME);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_TRIGGER_COLOR, MessageEntry.COLUMN_NAME_TRIGGER_COLOR);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_CONFIRM_TIME, MessageEntry.COLUMN_NAME_CONFIRM_TIME);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_ANSWER_TIME, MessageEntry.COLUMN_NAME_ANSWER_TIME);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_ANSWER_RECEIVER, MessageEntry.COLUMN_NAME_ANSWER_RECEIVER);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_ANSWER_TEXT, MessageEntry.COLUMN_NAME_ANSWER_TEXT);
        sMessageProjectionMap.put(MessageEntry.COLUMN_NAME_TYPE, MessageEntry.COLUMN_NAME_TYPE);
    }

	public boolean onCreate()
	{
        // The data methods all depend on this helper, so it has to exist before any of them is
        // called.
        openHelper = new OpenHelper(getContext());
        return true;
	}
	
	/**
	 * On the collection URI a null or empty selection becomes "", which deletes every message. On
	 * a row URI the id filter is kept, and a selection is ANDed inside parentheses, e.g. "_id=42
	 * AND (read=?)". Returns the number of rows removed and notifies the request URI either way.
	 */
	public synchronized int delete(Uri uri, String selection, String[] whereArgs) 
	{
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) 
        {
        case MESSAGE_ALL:
            count = db.delete("Messages", !TextUtils.isEmpty(selection) ? selection : "", whereArgs);
            break;

        case MESSAGE_ID:
            count = db.delete("Messages", "_id=" + uri.getLastPathSegment() + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/**
	 * No MIME type is given for any URI.
	 */
	public String getType(Uri uri) 
	{
		return null;
	}

	/**
	 * Only the collection URI is accepted. Defaults go into a new ContentValues built from the
	 * caller's values, so the caller's object is not changed. The new row's URI is built from
	 * MessageContract.CONTENT_URI, and an insert that returns -1 ends in SQLException.
	 */
	public synchronized Uri insert(Uri uri, ContentValues initialValues) 
	{
        if (sUriMatcher.match(uri) != MESSAGE_ALL) 
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues values;
        if (initialValues != null) 
        {
            values = new ContentValues(initialValues);
        } else 
        {
            values = new ContentValues();
        }
        setDefaultValues(values);
        
        long rowId = openHelper.getWritableDatabase().insert("Messages", null, values);
        if (rowId > 0) 
        {
            Uri messageUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(messageUri, null);
            return messageUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Both URI shapes share the projection map; a row URI also restricts the query by "_id=<n>" on
	 * top of the caller's selection.
	 */
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Messages");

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
            // The default order comes from the contract, so changing it there changes every query
            // made without a sort order.
            orderBy = MessageContract.DEFAULT_SORT_ORDER;
        } else 
        {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Readers holding this cursor are tied to the request URI that the write methods notify.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Only row URIs are accepted, so marking several messages takes one call each. Returns the
	 * number of changed rows and notifies observers even when that number is 0.
	 */
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
        if (sUriMatcher.match(uri) != MESSAGE_ID) 
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int rowCount = db.update("Messages", values, "_id=" + uri.getLastPathSegment() + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
	}
	
	/**
	 * Fills only the keys that are absent: the times, trigger id, trigger colour and type default
	 * to 0, the text fields to "", and read to "false". A key present with a null value is left as
	 * null.
	 */
	private void setDefaultValues(ContentValues values) 
	{
        if (values.containsKey(MessageEntry.COLUMN_NAME_READ) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_READ, FALSE);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_SENT_TIME) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_SENT_TIME, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_RECEIVED_TIME) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_RECEIVED_TIME, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_SENDER) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_SENDER, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_SUBJECT) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_SUBJECT, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_MESSAGE) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_MESSAGE, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_TRIGGER_ID) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_TRIGGER_ID, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_TRIGGER_NAME) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_TRIGGER_NAME, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_TRIGGER_COLOR) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_TRIGGER_COLOR, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_CONFIRM_TIME) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_CONFIRM_TIME, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_ANSWER_TIME) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_ANSWER_TIME, 0);
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_ANSWER_RECEIVER) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_ANSWER_RECEIVER, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_ANSWER_TEXT) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_ANSWER_TEXT, "");
        }
        if (values.containsKey(MessageEntry.COLUMN_NAME_TYPE) == false) 
        {
            values.put(MessageEntry.COLUMN_NAME_TYPE, 0);
        }
	}
}

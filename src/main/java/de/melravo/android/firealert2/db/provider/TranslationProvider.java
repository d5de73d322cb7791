/*
 * Serves the Translations table of the app's SQLite database through the ContentProvider interface
 * and routes each request by its URI. The whole-table path handles listing, inserting and bulk
 * deletes. The path ending in a numeric row id handles single-row reads, updates and deletes. The
 * static matcher and projection map are built once and shared by all instances, while each
 * instance reaches the database through the OpenHelper created in onCreate. Writes notify the
 * content resolver, so cursors that query registered can refresh.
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
import de.melravo.android.firealert2.db.contract.TranslationContract;
import de.melravo.android.firealert2.db.contract.TranslationContract.TranslationEntry;

import java.util.HashMap;

public class TranslationProvider extends ContentProvider {

	/**
	 * Maps incoming URIs to TRANSLATION_ALL or TRANSLATION_ID; anything else yields NO_MATCH,
	 * which each operation rejects with IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Column map for query; each key maps to itself, so a null projection returns _id and the
	 * short and long columns.
	 */
	private static HashMap<String, String> sTranslationProjectionMap;

	private static final int TRANSLATION_ALL = 1;
	private static final int TRANSLATION_ID = 2;

	/**
	 * Created in onCreate; every operation dereferences it, so none can run before the provider
	 * has been created.
	 */
	private OpenHelper openHelper;

	static {

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("de.melravo.android.firealert2.db.translation.provider",
				"translation", TRANSLATION_ALL);
		// The # wildcard only matches a numeric segment, so for TRANSLATION_ID the last path
		// segment is digits, which the operations below splice into their WHERE clauses.
		sUriMatcher.addURI("de.melravo.android.firealert2.db.translation.provider",
				"translation/#", TRANSLATION_ID);

		sTranslationProjectionMap = new HashMap<String, String>();
		sTranslationProjectionMap.put("_id",
				"_id");
		sTranslationProjectionMap.put(TranslationEntry.COLUMN_NAME_SHORT,
				TranslationEntry.COLUMN_NAME_SHORT);
		sTranslationProjectionMap.put(TranslationEntry.COLUMN_NAME_LONG,
				TranslationEntry.COLUMN_NAME_LONG);
	}

	@Override
	public boolean onCreate() {
		openHelper = new OpenHelper(getContext());
		return true;
	}

	/**
	 * Deletes rows and returns the count. On the id URI the row id is combined with any caller
	 * selection, e.g. .../translation/7 with where short=? becomes _id=7 AND (short=?). The change
	 * is announced on the request URI even when nothing was deleted. Like the other operations it
	 * is synchronized, so calls on one provider instance run one at a time.
	 */
	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case TRANSLATION_ALL:
			count = db.delete(
					"Translations",
					!TextUtils.isEmpty(where) ? where : "", whereArgs);
			break;

		case TRANSLATION_ID:
			count = db.delete(
					"Translations",
					"_id"
							+ "="
							+ uri.getLastPathSegment()
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns null for every URI, so no MIME type is reported.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {

		// Validate the requested uri
		if (sUriMatcher.match(uri) != TRANSLATION_ALL) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The ContentValues copy means the defaults added below never alter the caller's object; a
		// null input starts from an empty set.
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Fills in missing short and long columns, so even a null or empty input still produces a
		// row with two columns to insert.
		setDefaultValues(values);

		SQLiteDatabase db = openHelper.getWritableDatabase();
		long rowId = db.insert("Translations",
				null, values);
		// SQLiteDatabase.insert returns -1 on failure; a positive id becomes the returned row URI,
		// built from the contract's CONTENT_URI rather than the request URI, and only then is the
		// change announced.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(TranslationContract.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Translations");

		switch (sUriMatcher.match(uri)) {
		case TRANSLATION_ALL:
			qb.setProjectionMap(sTranslationProjectionMap);
			break;

		case TRANSLATION_ID:
			// Both branches install the same projection map; only the id branch narrows the result
			// to one row.
			qb.setProjectionMap(sTranslationProjectionMap);
			// The builder combines this clause with any caller selection, e.g. .../translation/3
			// with selection short=? reads only row 3 if it also matches short=?.
			qb.appendWhere("_id" + "="
					+ uri.getLastPathSegment());
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = TranslationContract.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registers the cursor on the request URI, so observers of this cursor hear about
		// notifyChange calls that the write methods make for that URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// Only single-row updates are accepted; the whole-table URI is rejected.
		if (sUriMatcher.match(uri) != TRANSLATION_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Builds the same _id=N AND (selection) clause as delete; the notification fires even when
		// no row matched.
		int rowCount = db.update("Translations",
				values,
				"_id"
						+ "="
						+ uri.getLastPathSegment()
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowCount;
	}

	/**
	 * Ensures both text columns are present, defaulting to empty strings without overriding any
	 * value the caller supplied.
	 */
	private void setDefaultValues(ContentValues values) {

		if (!values.containsKey(TranslationEntry.COLUMN_NAME_SHORT)) {
			values.put(TranslationEntry.COLUMN_NAME_SHORT, "");
		}

		if (!values.containsKey(TranslationEntry.COLUMN_NAME_LONG)) {
			values.put(TranslationEntry.COLUMN_NAME_LONG, "");
		}

	}

}

// A stand-in for the phone's MMS store (authority "mms"), used by the tests: it answers only from the rows a test inserted.
package de.melravo.android.firealert2.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/** Tables inbox, addr (content://mms/<id>/addr) and part; a part's file is read through content://mms/part/<id>. */
public class MmsStoreStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE inbox(_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, sub TEXT, read INTEGER)");
		db.execSQL("CREATE TABLE addr(_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)");
		db.execSQL("CREATE TABLE part(_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, cid TEXT, text TEXT, _data TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2) {
			selection = "msg_id=" + Long.parseLong(path.get(0));
		}
		return db.query(path.get(path.size() - 1), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 2) {
			values.put("msg_id", path.get(0));
		}
		long id = db.insert(path.get(path.size() - 1), null, values);
		getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms"), null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = db.query("part", new String[] { "_data" }, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		try {
			if (!c.moveToFirst() || c.isNull(0)) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	/**
	 * Updates nothing and returns 0 in this stub, unlike the platform's MMS provider, which
	 * updates stored rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	/**
	 * Deletes nothing here, unlike the platform provider.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

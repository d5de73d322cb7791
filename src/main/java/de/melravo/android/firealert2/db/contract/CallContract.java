/*
 * Defines the provider authority, content URI, table Calls and columns for the stored call
 * records. Each call carries trigger id, name and colour columns alongside its own times and
 * sender. The default order lists the most recently received calls first, as "received_time DESC".
 */
package de.melravo.android.firealert2.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class CallContract {
	public static final String AUTHORITY = "de.melravo.android.firealert2.db.call.provider";
	public static final String BASE_PATH = "call";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	
	public static final String DEFAULT_SORT_ORDER = CallEntry.COLUMN_NAME_RECEIVED_TIME + " DESC";
	
	public CallContract() {}
	
	public static abstract class CallEntry implements BaseColumns {
		public static final String TABLE_NAME = "Calls";
		public static String COLUMN_NAME_READ = "read";
		public static String COLUMN_NAME_RECEIVED_TIME = "received_time";
		public static String COLUMN_NAME_PICKUP_TIME = "pickup_time";
		public static String COLUMN_NAME_SENDER = "sender";
		public static String COLUMN_NAME_TRIGGER_ID = "trigger_id";
		public static String COLUMN_NAME_TRIGGER_NAME = "trigger_name";
		public static String COLUMN_NAME_TRIGGER_COLOR = "trigger_color";
	}
}

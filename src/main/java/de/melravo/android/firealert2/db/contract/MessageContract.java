/*
 * Defines the provider authority, content URI, table Messages and columns for received messages.
 * Each row records its sent and received times, the sender, the subject and the body, and the
 * trigger id, name and colour. It also holds confirm time, answer time, answer receiver and answer
 * text, plus a type column. The default order puts the newest received message first, as
 * "received_time DESC".
 */
package de.melravo.android.firealert2.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageContract {
    public static final String AUTHORITY = "de.melravo.android.firealert2.db.message.provider";
    public static final String BASE_PATH = "message";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public static final String DEFAULT_SORT_ORDER = MessageContract.MessageEntry.COLUMN_NAME_RECEIVED_TIME + " DESC";

    public MessageContract() {}

    public static abstract class MessageEntry implements BaseColumns {
        public static final String TABLE_NAME = "Messages";
        public static String COLUMN_NAME_READ = "read";
        public static String COLUMN_NAME_SENT_TIME = "sent_time";
        public static String COLUMN_NAME_RECEIVED_TIME = "received_time";
        public static String COLUMN_NAME_SENDER = "sender";
        public static String COLUMN_NAME_SUBJECT = "subject";
        public static String COLUMN_NAME_MESSAGE = "message";
        public static String COLUMN_NAME_TRIGGER_ID = "trigger_id";
        public static String COLUMN_NAME_TRIGGER_NAME = "trigger_name";
        public static String COLUMN_NAME_TRIGGER_COLOR = "trigger_color";
        public static String COLUMN_NAME_CONFIRM_TIME = "confirm_time";
        public static String COLUMN_NAME_ANSWER_TIME = "answer_time";
        public static String COLUMN_NAME_ANSWER_RECEIVER = "answer_receiver";
        public static String COLUMN_NAME_ANSWER_TEXT = "answer_text";
        public static String COLUMN_NAME_TYPE = "type";
    }
}

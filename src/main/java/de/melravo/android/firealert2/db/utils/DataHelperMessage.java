package de.melravo.android.firealert2.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert2.db.contract.MessageContract;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map message rows of the content provider to MessageVO objects and back.
 * Every call goes through the context's ContentResolver.
 */
public class DataHelperMessage extends DataHelperBase {

	/**
	 * Loads all messages from DB and maps them to MessageVOs
	 * 
	 * @param context activity context
	 * @return List of MessageVO items
	 */
	public static List<MessageVO> getMessageList(Context context) {
		List<MessageVO> messages = new ArrayList<MessageVO>();
		Cursor cur = context.getContentResolver().query(
				MessageContract.CONTENT_URI,
				null,
				null,
				null,
				MessageContract.DEFAULT_SORT_ORDER);

		// moveToFirst returns false on an empty result, so the do-while runs only when there is at
		// least one row. Otherwise the list stays empty.
		if (cur.moveToFirst()) {
			do {
				messages.add(createMessageBo(cur));
			} while (cur.moveToNext());
		}

		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return messages;
	}
	
	/**
	 * Returns the MessageVO with the given ID.
	 * 
	 * @param context activity context
	 * @param messageId ID of the message
	 * @return the message, or null if none was found
	 */
	public static MessageVO getMessage(Context context, long messageId) {
		MessageVO message = null;
		// A single row is addressed by appending the id to the content URI, so id 42 gives
		// CONTENT_URI + "/42". No selection is passed.
		Cursor cur = context.getContentResolver().query(
				Uri.parse(MessageContract.CONTENT_URI + "/" + messageId),
				null,
				null,
				null,
				null);

		// Only the first row is mapped. With no row the method returns null.
		if (cur.moveToFirst()) {
			message = createMessageBo(cur);
		}
		
		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return message;
	}
	
	/**
	 * Inserts the given message to the DB.
	 * 
	 * @param context activity context
	 * @param message message to insert
	 */
	public static Uri insertMessage(Context context, MessageVO message) {
		return context.getContentResolver().insert(
				MessageContract.CONTENT_URI, 
				createContentValues(message));
	}
	
	/**
	 * Updates the given messages confirmation time to the given timestamp
	 * 
	 * @param context activity context
	 * @param messageId ID of the message
	 * @param timestamp the time when the message was confirmed 
	 */
	public static void updateMessageConfirmTime(Context context, long messageId, long timestamp) {
		ContentValues values = new ContentValues();
		// Only the confirm time column is written. The other columns of the row keep their stored
		// values.
		values.put(MessageContract.MessageEntry.COLUMN_NAME_CONFIRM_TIME, timestamp);
		updateMessage(context, messageId, values);
	}
	
	/**
	 * Updates the given messages read status to the given status
	 * 
	 * @param context activity context
	 * @param messageId ID of the message
	 * @param readStatus message read / unread
	 */
	public static void updateMessageReadStatus(Context context, long messageId, boolean readStatus) {
		ContentValues values = new ContentValues();
		// Booleans are stored as the text "true" or "false", which Boolean.parseBoolean reads back
		// in createMessageBo.
		values.put(MessageContract.MessageEntry.COLUMN_NAME_READ, Boolean.valueOf(readStatus).toString());
		updateMessage(context, messageId, values);
	}
	
	/**
	 * Updates the given MessageVO in database
	 * 
	 * @param context activity context
	 * @param message MessageVO to update in DB
	 */
	public static void updateMessage(Context context, MessageVO message) {
		// Writes every column built by createContentValues, so the whole row is overwritten with
		// the object's current state.
		updateMessage(context, message.MESSAGE_ID, createContentValues(message));
	}
	
	/**
	 * Updates the message with the given ID with the given values
	 * 
	 * @param context activity context
	 * @param messageId ID of the message
	 * @param values column values to store
	 */
	private static void updateMessage(Context context, long messageId, ContentValues values) {
		context.getContentResolver().update(
				Uri.parse(MessageContract.CONTENT_URI + "/" + messageId),
				values, 
				null, 
				null);
	}

	/**
	 * Deletes all stored messages from DB
	 * 
	 * @param context activity context
	 */
	public static void deleteAllMessages(Context context) {
		// With a null selection this targets every row under the base URI, not a single id.
		context.getContentResolver().delete(
				MessageContract.CONTENT_URI,
				null,
				null);
	}
	
	/**
	 * Deletes the message with the given ID
	 * 
	 * @param context activity context
	 * @param messageId ID of the message to delete
	 */
	public static void deleteMessage(Context context, long messageId) {
		context.getContentResolver().delete(
				Uri.parse(MessageContract.CONTENT_URI + "/" + messageId),
				null,
				null);
	}
	
	/**
	 * Creates and returns a new MessageVO item, which contains the given cursor data.
	 * 
	 * @param cursor current cursor with message data
	 * @return new message value object
	 */
	private static MessageVO createMessageBo(Cursor cursor) {
		MessageVO message = new MessageVO();
		
		message.MESSAGE_ID = cursor.getInt(cursor.getColumnIndex("_id"));
		// parseBoolean returns false for null and for any text other than "true", ignoring case.
		message.MESSAGE_READ = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_READ)));
		
		message.MESSAGE_SENT_TIME = cursor.getLong(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME));
		// The received time column is loaded into EVENT_TIMESTAMP. createContentValues writes it
		// back to "received_time".
		message.EVENT_TIMESTAMP = cursor.getLong(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_RECEIVED_TIME));
		
		message.MESSAGE_SENDER = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_SENDER));
		message.MESSAGE_SUBJECT = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_SUBJECT));
		message.MESSAGE_BODY = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_MESSAGE));
		
		message.MESSAGE_TRIGGER_ID = cursor.getInt(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_ID));
		message.MESSAGE_TRIGGER_NAME = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_NAME));
		message.MESSAGE_TRIGGER_COLOR = cursor.getInt(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_COLOR));
		
		message.MESSAGE_CONFIRM_TIME = cursor.getLong(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_CONFIRM_TIME));
		message.MESSAGE_ANSWER_TIME = cursor.getLong(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_ANSWER_TIME));
		message.MESSAGE_ANSWER_RECEIVER = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_ANSWER_RECEIVER));
		message.MESSAGE_ANSWER_TEXT = cursor.getString(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_ANSWER_TEXT));

		// The stored int is turned back into a MessageTyp. It must be a value that
		// MessageTyp.getValue produces when writing.
		message.MESSAGE_TYPE = MessageTyp.fromInt(cursor.getInt(cursor.getColumnIndex(MessageContract.MessageEntry.COLUMN_NAME_TYPE)));
		
		return message;
	}
	
	/**
	 * Creates and returns a {@link ContentValues} from the given {@link MessageVO}
	 * 
	 * @param message message to convert
	 * @return column values of the message
	 */
	private static ContentValues createContentValues(MessageVO message) {
		ContentValues values = new ContentValues();

		// Column names here are literal strings, while createMessageBo uses MessageContract
		// constants. Both must name the same columns, or a field is written but never read back.
		values.put("read", Boolean.valueOf(message.MESSAGE_READ).toString());

		values.put("sent_time", message.MESSAGE_SENT_TIME);
		values.put("received_time", message.EVENT_TIMESTAMP);
		
		values.put("sender", nullCheck(message.MESSAGE_SENDER));
		values.put("subject", nullCheck(message.MESSAGE_SUBJECT));
		values.put("message", nullCheck(message.MESSAGE_BODY));
		
		values.put("trigger_id", message.MESSAGE_TRIGGER_ID);
		values.put("trigger_name", nullCheck(message.MESSAGE_TRIGGER_NAME));
		values.put("trigger_color", message.MESSAGE_TRIGGER_COLOR);
		
		values.put("confirm_time", message.MESSAGE_CONFIRM_TIME);
		values.put("answer_time", message.MESSAGE_ANSWER_TIME);
		values.put("answer_receiver", nullCheck(message.MESSAGE_ANSWER_RECEIVER));
		values.put("answer_text", nullCheck(message.MESSAGE_ANSWER_TEXT));
		
		// MESSAGE_TYPE must not be null, or getValue throws a NullPointerException.
		values.put("type", message.MESSAGE_TYPE.getValue());
		
		return values;
	}
}

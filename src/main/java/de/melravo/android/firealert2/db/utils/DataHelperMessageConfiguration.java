package de.melravo.android.firealert2.db.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.melravo.android.firealert2.db.contract.MessageConfigurationContract;
import de.melravo.android.firealert2.model.MessageConfigurationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map message trigger configuration rows to MessageConfigurationVO objects and
 * back through the ContentResolver.
 */
public class DataHelperMessageConfiguration extends DataHelperBase {
	
	/**
	 * Returns the list of all active message configurations (status=true)
	 * 
	 * @param context
	 * @return list of active message configurations
	 */
	public static List<MessageConfigurationVO> getActiveTriggerList(Context context) {
		// FALSE selects the filtered query, so only rows whose trigger_status is "true" are
		// returned.
		return getMessageTriggerList(context, false);
	}
		
	/**
	 * Returns a list of all message configurations.
	 * 
	 * @param context
	 * @return list of all message configurations
	 */
	public static List<MessageConfigurationVO> getAllTriggerList(Context context) {
		// TRUE drops the status filter and returns every trigger.
		return getMessageTriggerList(context, true);
	}
	
	/**
	 * Returns a list of all active message trigger (active trigger = true)
	 *  or all message trigger, depending on the given boolean.
	 * 
	 * @param context
	 * @param selectAll true: return all message trigger sorted by name, false: return all active message trigger
	 * @return list of message configurations
	 */
	private static List<MessageConfigurationVO> getMessageTriggerList(Context context, boolean selectAll) {
		List<MessageConfigurationVO> configs = new ArrayList<MessageConfigurationVO>();
		// The status column holds text, so the filter compares against the string "true" that
		// createContentValues writes.
		String[] selectionArgs = {"true"};
		
		// The full list is ordered by name only. The active list is ordered by priority first and
		// name second, so triggers with equal priority come out alphabetically.
		Cursor cur = context.getContentResolver().query(
				MessageConfigurationContract.CONTENT_URI,
				null,
				selectAll ? null : MessageConfigurationContract.MessageConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS + "= ?",
				selectAll ? null : selectionArgs,
				selectAll ? MessageConfigurationContract.DEFAULT_SORT_ORDER : MessageConfigurationContract.MATCHER_SORT_ORDER);

		// An empty result leaves the list empty.
		if (cur.moveToFirst()) {
			do {
				configs.add(createConfigBo(cur));
			} while (cur.moveToNext());
		}

		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return configs;
	}
	
	/**
	 * Returns the message configuration with the given ID.
	 * 
	 * @param context
	 * @param configurationId
	 * @return msg configuration with the given ID
	 */
	public static MessageConfigurationVO getMessageTrigger(Context context, int configurationId) {
		// This instance is replaced by the object mapped from the cursor below when a row has the id.
		MessageConfigurationVO config = new MessageConfigurationVO();
		Cursor cur = context.getContentResolver().query(
				Uri.parse(MessageConfigurationContract.CONTENT_URI + "/" + configurationId),
				null, // projection
				null,
				null,
				null);

		// The mapping below reads from the row the cursor is positioned on here.
		if (cur.moveToFirst()) {
			config = createConfigBo(cur);
		}
		if (cur != null && cur.isClosed() == false) {
			cur.close();
		}
		return config;
	}
	
	/**
	 * Inserts the given messageConfiguration to the DB.
	 * 
	 * @param context
	 * @param config msgConfiguration to save to DB
	 */
	public static void insertMessageTrigger(Context context, MessageConfigurationVO config) {
		context.getContentResolver().insert(
				MessageConfigurationContract.CONTENT_URI, 
				createContentValues(config));
	}

	/**
	 * Updates the status of the given configuration ID
	 * 
	 * @param context
	 * @param configurationId
	 * @param status
	 */
	public static void updateMessageTriggerStatus(Context context, int configurationId, boolean status) {
		ContentValues values = new ContentValues();
		// Only the status column changes. It is stored as "true" or "false" text so the active
		// filter in getMessageTriggerList matches it.
		values.put("trigger_status", Boolean.valueOf(status).toString());
		updateMessageTrigger(context, configurationId, values);
	}

	/**
	 * Updates the given msg configuration in the DB.
	 * 
	 * @param context
	 * @param config
	 */
	public static void updateMessageTrigger(Context context, MessageConfigurationVO config) {
		// Writes all columns built by createContentValues, overwriting the whole row addressed by
		// TRIGGER_ID.
		updateMessageTrigger(context, config.TRIGGER_ID, createContentValues(config));
	}
	
	/**
	 * Updates the message configuration with the id 'triggerId' with
	 * the config values which are stored in the 'values' object.
	 * 
	 * @param context
	 * @param triggerId
	 * @param values
	 */
	private static void updateMessageTrigger(Context context, int triggerId, ContentValues values) {
		// The row is addressed only by the id in the path, so id 7 gives CONTENT_URI + "/7".
		// Selection and its arguments stay null.
		context.getContentResolver().update(
				Uri.parse(MessageConfigurationContract.CONTENT_URI + "/" + triggerId),
				values, 
				null, 
				null);
	}
	
	/**
	 * Deletes the msg configuration with the given id
	 * 
	 * @param context
	 * @param configId
	 */
	public static void deleteMessageTrigger(Context context, int configId) {
		// Removes only the row whose id is appended to the URI.
		context.getContentResolver().delete(
				Uri.parse(MessageConfigurationContract.CONTENT_URI + "/" + configId),
				null, 
				null);
	}
	
	/**
	 * Creates and returns a new MessageConfigurationVO item, which contains the given cursor data.
	 * 
	 * @param cursor
	 * @return new message configuration value object
	 */
	private static MessageConfigurationVO createConfigBo(Cursor cursor) {
		MessageConfigurationVO config = new MessageConfigurationVO();
		
		config.TRIGGER_ID = cursor.getInt(cursor.getColumnIndex("_id"));
		config.TRIGGER_NAME = cursor.getString(cursor.getColumnIndex("trigger_name"));
		// Boolean flags are stored as text. parseBoolean yields false for null or anything other
		// than "true", ignoring case.
		config.TRIGGER_STATUS = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_status")));
		config.TRIGGER_LOG = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_log")));
		config.TRIGGER_WILDCARD = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_wildcard")));
		config.TRIGGER_SENDER = cursor.getString(cursor.getColumnIndex("trigger_sender"));
		config.TRIGGER_SUBJECT_BODY_INCL = cursor.getString(cursor.getColumnIndex("trigger_subject_body_incl"));
		config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL = cursor.getInt(cursor.getColumnIndex("trigger_search_condition_incl"));
		config.TRIGGER_SUBJECT_BODY_EXCL = cursor.getString(cursor.getColumnIndex("trigger_subject_body_excl"));
		config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL = cursor.getInt(cursor.getColumnIndex("trigger_search_condition_excl"));
		config.TRIGGER_PRIORITY = cursor.getInt(cursor.getColumnIndex("trigger_priority"));
		config.TRIGGER_COLOR_RED = cursor.getInt(cursor.getColumnIndex("trigger_color_red"));
		config.TRIGGER_COLOR_GREEN = cursor.getInt(cursor.getColumnIndex("trigger_color_green"));
		config.TRIGGER_COLOR_BLUE = cursor.getInt(cursor.getColumnIndex("trigger_color_blue"));
		config.TRIGGER_SOUND = cursor.getString(cursor.getColumnIndex("trigger_sound"));
		config.TRIGGER_DEVICE_SETTINGS = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_device_settings")));
		config.TRIGGER_VOLUME = cursor.getInt(cursor.getColumnIndex("trigger_volume"));
		config.TRIGGER_SILENT_MODE = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_silent_mode")));
		config.TRIGGER_TTS = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_tts")));
		config.TRIGGER_VIBRATION = cursor.getString(cursor.getColumnIndex("trigger_vibration"));
		config.TRIGGER_PLAY_SOUND_ONCE = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_play_sound_once")));
		config.TRIGGER_DURATION_SOUND_VIBRATION = cursor.getInt(cursor.getColumnIndex("trigger_duration_sound_vibration"));
		config.TRIGGER_ALERT_SCREEN = cursor.getInt(cursor.getColumnIndex("trigger_alert_screen"));
		config.TRIGGER_SCREEN_ON = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_screenon")));
		config.TRIGGER_SCREEN_DIM = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_screendim")));
		config.TRIGGER_DURATION_SCREEN = cursor.getInt(cursor.getColumnIndex("trigger_duration_screen"));
		config.TRIGGER_FLASHLIGHT = cursor.getString(cursor.getColumnIndex("trigger_flashlight"));
		config.TRIGGER_DURATION_FLASHLIGHT = cursor.getInt(cursor.getColumnIndex("trigger_duration_flashlight"));
		// The column name "trigger_Answer" is written with the same capitalisation in
		// createContentValues, and the two spellings must stay identical.
		config.TRIGGER_ANSWER = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_Answer")));
		config.TRIGGER_POSITIVE_ANSWER = cursor.getString(cursor.getColumnIndex("trigger_positive_answer"));
		config.TRIGGER_NEGATIVE_ANSWER = cursor.getString(cursor.getColumnIndex("trigger_negative_answer"));
		config.TRIGGER_ALTERNATIVE_ANSWER_NUMBER = cursor.getString(cursor.getColumnIndex("trigger_alternative_number"));
		config.TRIGGER_REMINDER = cursor.getInt(cursor.getColumnIndex("trigger_reminder"));
		config.TRIGGER_REMINDER_REPEATER = cursor.getInt(cursor.getColumnIndex("trigger_repeater"));
		config.TRIGGER_SCHEDULER_FROM = cursor.getInt(cursor.getColumnIndex("trigger_scheduler_from"));
		config.TRIGGER_SCHEDULER_TO = cursor.getInt(cursor.getColumnIndex("trigger_scheduler_to"));
		config.TRIGGER_SCHEDULER_WEEKDAYS = cursor.getString(cursor.getColumnIndex("trigger_scheduler_weekdays"));
		config.TRIGGER_TIME_CORRECTION = cursor.getInt(cursor.getColumnIndex("trigger_time_correction"));
		config.TRIGGER_NOTIFICATION_BAR = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("trigger_notification_bar")));
		
		return config;
	}
	
	/**
	 * Creates and returns a {@link ContentValues} from the given {@link MessageConfigurationVO}
	 * 
	 * @param msgConfig
	 * @return column values of the message configuration
	 */
	private static ContentValues createContentValues(MessageConfigurationVO msgConfig) {
		// Every column read by createConfigBo is written here under the same literal name. A
		// column added to one method needs the matching entry in the other.
		ContentValues values = new ContentValues();
		
		values.put("trigger_name", nullCheck(msgConfig.TRIGGER_NAME));
		// Flags are written as "true" or "false" text to match parseBoolean on read and the "true"
		// filter of the active list.
		values.put("trigger_status", Boolean.valueOf(msgConfig.TRIGGER_STATUS).toString());
		values.put("trigger_log", Boolean.valueOf(msgConfig.TRIGGER_LOG).toString());
		values.put("trigger_wildcard", Boolean.valueOf(msgConfig.TRIGGER_WILDCARD).toString());
		values.put("trigger_sender", nullCheck(msgConfig.TRIGGER_SENDER));
		values.put("trigger_subject_body_incl", nullCheck(msgConfig.TRIGGER_SUBJECT_BODY_INCL));
		values.put("trigger_search_condition_incl", msgConfig.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL);
		values.put("trigger_subject_body_excl", nullCheck(msgConfig.TRIGGER_SUBJECT_BODY_EXCL));
		values.put("trigger_search_condition_excl", msgConfig.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL);
		values.put("trigger_priority", msgConfig.TRIGGER_PRIORITY);
		values.put("trigger_color_red", msgConfig.TRIGGER_COLOR_RED);
		values.put("trigger_color_green", msgConfig.TRIGGER_COLOR_GREEN);
		values.put("trigger_color_blue", msgConfig.TRIGGER_COLOR_BLUE);
		values.put("trigger_sound", msgConfig.TRIGGER_SOUND);
		values.put("trigger_device_settings", Boolean.valueOf(msgConfig.TRIGGER_DEVICE_SETTINGS).toString());
		values.put("trigger_volume", msgConfig.TRIGGER_VOLUME);
		values.put("trigger_silent_mode", Boolean.valueOf(msgConfig.TRIGGER_SILENT_MODE).toString());
		values.put("trigger_tts", Boolean.valueOf(msgConfig.TRIGGER_TTS).toString());
		values.put("trigger_vibration", msgConfig.TRIGGER_VIBRATION);
		values.put("trigger_play_sound_once", Boolean.valueOf(msgConfig.TRIGGER_PLAY_SOUND_ONCE).toString());
		values.put("trigger_duration_sound_vibration", msgConfig.TRIGGER_DURATION_SOUND_VIBRATION);
		values.put("trigger_alert_screen", msgConfig.TRIGGER_ALERT_SCREEN);
		values.put("trigger_screenon", Boolean.valueOf(msgConfig.TRIGGER_SCREEN_ON).toString());
		values.put("trigger_screendim", Boolean.valueOf(msgConfig.TRIGGER_SCREEN_DIM).toString());
		values.put("trigger_duration_screen", msgConfig.TRIGGER_DURATION_SCREEN);
		values.put("trigger_flashlight", msgConfig.TRIGGER_FLASHLIGHT);
		values.put("trigger_duration_flashlight", msgConfig.TRIGGER_DURATION_FLASHLIGHT);
		values.put("trigger_Answer", Boolean.valueOf(msgConfig.TRIGGER_ANSWER).toString());
		values.put("trigger_positive_answer", nullCheck(msgConfig.TRIGGER_POSITIVE_ANSWER));
		values.put("trigger_negative_answer", nullCheck(msgConfig.TRIGGER_NEGATIVE_ANSWER));
		values.put("trigger_alternative_number", nullCheck(msgConfig.TRIGGER_ALTERNATIVE_ANSWER_NUMBER));
		values.put("trigger_reminder", msgConfig.TRIGGER_REMINDER);
		values.put("trigger_repeater", msgConfig.TRIGGER_REMINDER_REPEATER);
		values.put("trigger_scheduler_from", msgConfig.TRIGGER_SCHEDULER_FROM);
		values.put("trigger_scheduler_to", msgConfig.TRIGGER_SCHEDULER_TO);
		values.put("trigger_scheduler_weekdays", msgConfig.TRIGGER_SCHEDULER_WEEKDAYS);
		values.put("trigger_time_correction", msgConfig.TRIGGER_TIME_CORRECTION);
		values.put("trigger_notification_bar", Boolean.valueOf(msgConfig.TRIGGER_NOTIFICATION_BAR).toString());
		
		return values;
	}
}

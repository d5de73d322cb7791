/*
 * Shared constant values for the alert app: event and message type codes, list-menu button ids,
 * search and trigger settings, intent extra keys and action strings. Classes that implement the
 * interface, as Matcher does, use the values without qualification. The integer codes are compared
 * by value, so each must stay distinct within its group.
 */
package de.melravo.android.firealert2.utils;

public interface Constants {

	// Event-Type
	public static enum EventType {
		FIREALERT2_TYPE_SMS_MMS,
		FIREALERT2_TYPE_CALL;
	}

	// Message-Type
	public static final int FIREALERT2_MESSAGE_TYPE_DEFAULT = 0;
	public static final int FIREALERT2_MESSAGE_TYPE_SMS = 1;
	public static final int FIREALERT2_MESSAGE_TYPE_MMS = 2;
	public static final int FIREALERT2_MESSAGE_TYPE_CALL = 3;
	public static final int FIREALERT2_MESSAGE_TYPE_MESSAGE_TEST = 4;
	public static final int FIREALERT2_MESSAGE_TYPE_CALL_TEST = 5;

	// SharedPreferences
	public static final String PREF_ON_STARTUP_VERSION_CODE = "OnStartupVersionCode";

	// TTS
	public static final long FIREALERT2_TTS_DURATION = 5000;

	// ListMenuContact
	public static final int FIREALERT2_CONTACT_BUTTON_SENDER = 1;
	/**
	 * Together with the button ids below, these form the set 1 to 10 with no value used twice, so
	 * a handler switching on them can tell any two apart.
	 */
	public static final int FIREALERT2_CONTACT_BUTTON_ANSWER_ALTERNATIVE_NUMBER = 6;

	// ListMenuButton
	public static final int FIREALERT2_BUTTON_DURATION_SOUND_VIBRATION = 2;
	public static final int FIREALERT2_BUTTON_RINGTONE = 3;
	public static final int FIREALERT2_BUTTON_DURATION_SCREEN = 4;
	public static final int FIREALERT2_BUTTON_DURATION_FLASHLIGHT = 5;
	public static final int FIREALERT2_BUTTON_TIME_FROM = 7;
	public static final int FIREALERT2_BUTTON_TIME_TO = 8;
	public static final int FIREALERT2_BUTTON_WEEKDAYS = 9;
	public static final int FIREALERT2_BUTTON_TIME_CORRECTION = 10;
	
	// Search Condition
	public static final int FIREALERT2_SEARCH_CONDITION_AND = 0;
	/**
	 * Matcher.keywordsMatch switches on these two values. With AND every keyword must match, and
	 * with OR one hit is enough.
	 */
	public static final int FIREALERT2_SEARCH_CONDITION_OR = 1;

	// Extras
	public static final String FIREALERT2_EXTRA_MESSAGE = "message";
	/**
	 * Keys for values carried in Intent extras. Sender and receiver must use exactly the same
	 * string, so changing one breaks the hand-over.
	 */
	public static final String FIREALERT2_EXTRA_TRIGGER_NAME = "trigger_name";
	public static final String FIREALERT2_EXTRA_TRIGGER_COLOR = "trigger_color";
	public static final String FIREALERT2_EXTRA_TRIGGER_POSITIVE_ANSWER = "trigger_positive_answer";
	public static final String FIREALERT2_EXTRA_TRIGGER_NEGATIVE_ANSWER = "trigger_negative_answer";
	public static final String FIREALERT2_EXTRA_TRIGGER_ANSWER = "trigger_answer";
	public static final String FIREALERT2_EXTRA_TRIGGER_ALERT_SCREEN = "trigger_alert_screen";
	public static final String FIREALERT2_EXTRA_TRIGGER_FLASHLIGHT_PATTERN = "flashlight_pattern";
	public static final String FIREALERT2_EXTRA_TRIGGER_FLASHLIGHT_DURATION = "flashlight_duration";
	public static final String FIREALERT2_EXTRA_ALERT_SCREEN_ANIMATED = "alert_screen_animated";
	public static final String FIREALERT2_EXTRA_TRIGGER_CONFIGURATION = "trigger_configuration";
	public static final String FIREALERT2_EXTRA_EVENT_TYPE = "event_type";
	public static final String FIREALERT2_EXTRA_EVENT_ID = "event_id";

	// ListMenuMessageActivity
	public static final String FIREALERT2_CONTACT_URI_PREFIX = "content://";
	
	// Directory Structure
	public static final String FIREALERT2_ROOT_DIRECTORY = "/firealert2";
	
	// Trigger
	public static final int FIREALERT2_TRIGGER_SEARCH_SENDER = 1;
	/**
	 * Matcher.isMatch switches on this value and on FIREALERT2_TRIGGER_SEARCH_SENDER. The sender
	 * search tests only the sender string, while this one tests the subject or the body.
	 */
	public static final int FIREALERT2_TRIGGER_SEARCH_SUBJECT_BODY = 2;
	
	// Duration
	public static final int FIREALERT2_DURATION_ENDLESS = 0;
	
	public static final String FIREALERT2_TRIGGER_PATTERN_OFF = "0,0";
	/**
	 * A StringTokenizer in Matcher splits keyword lists on this character, so "fire;alarm" yields
	 * the keywords fire and alarm. Empty entries between two separators are skipped.
	 */
	public static final String FIREALERT2_TRIGGER_TEXT_SEPARATOR = ";";
	
	// Flashlight Service
	public static final String FIREALERT2_FLASHLIGHT_OFF = "de.melravo.android.firealert2.flashlight.OFF";
	/**
	 * Action strings for the flashlight and alert services. An Intent matches only when its action
	 * equals one of these strings exactly.
	 */
	public static final String FIREALERT2_FLASHLIGHT_ON = "de.melravo.android.firealert2.flashlight.ON";
	
	public static final String FIREALERT2_STOP_SERVICE_ACTION = "de.melravo.android.firealert2.service.STOP";
	public static final String FIREALERT2_SERVICE_ACTION = "de.melravo.android.firealert2.service.AlertService";
}

/*
 * Serializable value object holding one message trigger's settings, from sender and keyword
 * matching to sound, screen, flashlight, answer, reminder and scheduler options. Each public field
 * has a string constant naming its storage column, though several pairs differ in name. The sound
 * is kept as text and converted through the two Uri methods. The three color components are packed
 * by getTriggerColor, and toString writes every field as a labelled line.
 */
package de.melravo.android.firealert2.model;

import android.net.Uri;

import java.io.Serializable;

public class MessageConfigurationVO implements Serializable {
	/**
	 * Kept fixed so Java serialization accepts stored or passed instances as the same class
	 * version, as long as the fields change only in compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Column-name constants; "_id" is the id column name Android cursor adapters expect.
	 */
	public static final String msgConfigId = "_id";
	public static final String msgConfigTriggerName = "trigger_name";
	public static final String msgConfigTriggerStatus = "trigger_status";
	public static final String msgConfigTriggerLog = "trigger_log";
	public static final String msgConfigTriggerWildcard = "trigger_wildcard";
	public static final String msgConfigTriggerSender = "trigger_sender";
	public static final String msgConfigTriggerSubjectBodyIncl = "trigger_subject_body_incl";
	public static final String msgConfigTriggerSubjectBodyExcl = "trigger_subject_body_excl";
	/**
	 * Pairs with TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL, and the next constant pairs with the
	 * EXCL field; the names differ, so search for the field name when renaming either one.
	 */
	public static final String msgConfigTriggerSearchConditionIncl = "trigger_search_condition_incl";
	public static final String msgConfigTriggerSearchConditionExcl = "trigger_search_condition_excl";
	public static final String msgConfigTriggerPriority = "trigger_priority";
	public static final String msgConfigTriggerColorRed = "trigger_color_red";
	public static final String msgConfigTriggerColorGreen = "trigger_color_green";
	public static final String msgConfigTriggerColorBlue = "trigger_color_blue";	
	public static final String msgConfigTriggerSound = "trigger_sound";
	public static final String msgConfigTriggerDeviceSettings = "trigger_device_settings";
	public static final String msgConfigTriggerVolume = "trigger_volume";
	public static final String msgConfigTriggerSilentMode = "trigger_silent_mode";
	public static final String msgConfigTriggerTTS = "trigger_tts";
	public static final String msgConfigTriggerVibration = "trigger_vibration";
	public static final String msgConfigTriggerPlaySoundOnce = "trigger_play_sound_once";
	public static final String msgConfigTriggerDurationSoundVibration = "trigger_duration_sound_vibration";
	public static final String msgConfigTriggerAlertScreen = "trigger_alert_screen";
	public static final String msgConfigTriggerNotificationBar = "trigger_notification_bar";
	public static final String msgConfigTriggerScreenOn = "trigger_screenon";
	public static final String msgConfigTriggerScreenDim = "trigger_screendim";
	public static final String msgConfigTriggerDurationScreen = "trigger_duration_screen";
	public static final String msgConfigTriggerFlashlight = "trigger_flashlight";
	public static final String msgConfigTriggerDurationFlashlight = "trigger_duration_flashlight";
	/**
	 * Unlike the other values, this one has an uppercase A; keep it exactly as written, since it
	 * must match wherever the column is named.
	 */
	public static final String msgConfigTriggerAnswer = "trigger_Answer";
	public static final String msgConfigTriggerPositiveAnswer = "trigger_positive_answer";
	public static final String msgConfigTriggerNegativeAnswer = "trigger_negative_answer";
	/**
	 * Pairs with TRIGGER_ALTERNATIVE_ANSWER_NUMBER. The reminder repeater constant two lines
	 * below, whose value is trigger_repeater, pairs with TRIGGER_REMINDER_REPEATER.
	 */
	public static final String msgConfigTriggerAlternativeNumber = "trigger_alternative_number";
	public static final String msgConfigTriggerReminder = "trigger_reminder";
	public static final String msgConfigTriggerReminderRepeater = "trigger_repeater";
	public static final String msgConfigTriggerSchedulerFrom = "trigger_scheduler_from";
	public static final String msgConfigTriggerSchedulerTo = "trigger_scheduler_to";
	public static final String msgConfigTriggerSchedulerWeekdays = "trigger_scheduler_weekdays";
	public static final String msgConfigTriggerTimeCorrection = "trigger_time_correction";

	/**
	 * Public mutable fields with no validation and no initializers: Strings start null, numbers
	 * start at 0 and flags start false until assigned.
	 */
	public int TRIGGER_ID;
	public String TRIGGER_NAME;
	public boolean TRIGGER_STATUS;
	public boolean TRIGGER_LOG;
	public boolean TRIGGER_WILDCARD;
	public String TRIGGER_SENDER;
	/**
	 * Include and exclude keyword text, each paired with an int search condition stored two lines
	 * below it.
	 */
	public String TRIGGER_SUBJECT_BODY_INCL;
	public String TRIGGER_SUBJECT_BODY_EXCL;
	public int TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL;
	public int TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL;
	public int TRIGGER_PRIORITY;
	/**
	 * getTriggerColor adds these components into one int without masking, so each should stay
	 * within 0 to 255.
	 */
	public int TRIGGER_COLOR_RED;
	public int TRIGGER_COLOR_GREEN;
	public int TRIGGER_COLOR_BLUE;
	/**
	 * Text form of a Uri, written by setTriggerSound and read back by getTriggerSoundUri.
	 */
	public String TRIGGER_SOUND;
	public boolean TRIGGER_DEVICE_SETTINGS;
	public int TRIGGER_VOLUME;
	public boolean TRIGGER_SILENT_MODE;
	public boolean TRIGGER_TTS;
	/**
	 * Vibration and flashlight settings are strings, while the alert screen and the durations are
	 * ints, not on/off flags.
	 */
	public String TRIGGER_VIBRATION;
	public boolean TRIGGER_PLAY_SOUND_ONCE;
	public int TRIGGER_DURATION_SOUND_VIBRATION;
	public int TRIGGER_ALERT_SCREEN;
	public boolean TRIGGER_NOTIFICATION_BAR;
	public boolean TRIGGER_SCREEN_ON;
	public boolean TRIGGER_SCREEN_DIM;
	public int TRIGGER_DURATION_SCREEN;
	public String TRIGGER_FLASHLIGHT;
	public int TRIGGER_DURATION_FLASHLIGHT;
	/**
	 * Whether to answer is a flag; the positive and negative answer texts and the alternative
	 * number are kept as strings and may be null.
	 */
	public boolean TRIGGER_ANSWER;
	public String TRIGGER_POSITIVE_ANSWER;
	public String TRIGGER_NEGATIVE_ANSWER;
	public String TRIGGER_ALTERNATIVE_ANSWER_NUMBER;
	public int TRIGGER_REMINDER;
	public int TRIGGER_REMINDER_REPEATER;
	/**
	 * Scheduler from and to are ints and the weekdays are a string; this class stores them as
	 * given and checks neither their order nor their format.
	 */
	public int TRIGGER_SCHEDULER_FROM;
	public int TRIGGER_SCHEDULER_TO;
	public String TRIGGER_SCHEDULER_WEEKDAYS;
	public int TRIGGER_TIME_CORRECTION;
	
	/**
	 * Parses the stored text on every call; if TRIGGER_SOUND was never set it is still null, and
	 * Uri.parse throws a NullPointerException for null.
	 */
	public Uri getTriggerSoundUri() {
		return Uri.parse(TRIGGER_SOUND);
	}
	
	public void setTriggerSound(Uri value) {
		// Stores null as the empty string, so this setter never leaves the field null.
		if (value == null)
		{
			TRIGGER_SOUND = "";
		}
		else
		{
			TRIGGER_SOUND = value.toString();
		}
	}
	
	/**
	 * 0xFF000000 is alpha 255. Red 0, green 128 and blue 255 give 0xFF0080FF;
	 * a component above 255 carries into the next byte.
	 */
	public int getTriggerColor() {
		// opaque ARGB color built from the RGB components
		return 0xFF000000 + TRIGGER_COLOR_RED * 0x010000 + TRIGGER_COLOR_GREEN * 0x000100 + TRIGGER_COLOR_BLUE;
	}
	
	@Override
	public String toString() {
		// Writes one quoted value per line, with labels padded so the colons align; the header
		// says SMS/MMS Config, and each keyword line comes right before its condition line.
		String result = "\nSMS/MMS Config\n";
		result += "ID                       : \"" + this.TRIGGER_ID + "\"\n";
		result += "Name                     : \"" + this.TRIGGER_NAME + "\"\n";
		result += "Status                   : \"" + this.TRIGGER_STATUS + "\"\n";
		result += "Log                      : \"" + this.TRIGGER_LOG + "\"\n";
		result += "Wildcard                 : \"" + this.TRIGGER_WILDCARD + "\"\n";
		result += "Sender                   : \"" + this.TRIGGER_SENDER + "\"\n";
		result += "Include Keywords         : \"" + this.TRIGGER_SUBJECT_BODY_INCL + "\"\n";
		result += "Include Condition        : \"" + this.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL + "\"\n";
		result += "Exclude Keywords         : \"" + this.TRIGGER_SUBJECT_BODY_EXCL + "\"\n";
		result += "Exclude Condition        : \"" + this.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL + "\"\n";
		result += "Priority                 : \"" + this.TRIGGER_PRIORITY + "\"\n";
		result += "Red Value                : \"" + this.TRIGGER_COLOR_RED + "\"\n";
		result += "Green Value              : \"" + this.TRIGGER_COLOR_GREEN + "\"\n";
		result += "Blue Value               : \"" + this.TRIGGER_COLOR_BLUE + "\"\n";
		result += "Sound                    : \"" + this.TRIGGER_SOUND + "\"\n";
		result += "Device Settings          : \"" + this.TRIGGER_DEVICE_SETTINGS + "\"\n";
		result += "Volume                   : \"" + this.TRIGGER_VOLUME + "\"\n";
		result += "Sound in silent mode     : \"" + this.TRIGGER_SILENT_MODE + "\"\n";
		result += "Text-to-Speech           : \"" + this.TRIGGER_TTS + "\"\n";
		result += "Vibration                : \"" + this.TRIGGER_VIBRATION + "\"\n";
		result += "Play Sound once          : \"" + this.TRIGGER_PLAY_SOUND_ONCE + "\"\n";
		result += "Duration Sound/Vibration : \"" + this.TRIGGER_DURATION_SOUND_VIBRATION + "\"\n";
		result += "Alert Screen             : \"" + this.TRIGGER_ALERT_SCREEN + "\"\n";
		result += "Notification Bar         : \"" + this.TRIGGER_NOTIFICATION_BAR + "\"\n";
		result += "Screen ON                : \"" + this.TRIGGER_SCREEN_ON + "\"\n";
		result += "Screen Dim               : \"" + this.TRIGGER_SCREEN_DIM + "\"\n";
		result += "Duration Screen          : \"" + this.TRIGGER_DURATION_SCREEN + "\"\n";
		result += "Flashlight               : \"" + this.TRIGGER_FLASHLIGHT + "\"\n";
		result += "Duration Flashlight      : \"" + this.TRIGGER_DURATION_FLASHLIGHT + "\"\n";
		result += "Answer                   : \"" + this.TRIGGER_ANSWER + "\"\n";
		result += "Positive Answer          : \"" + this.TRIGGER_POSITIVE_ANSWER + "\"\n";
		result += "Negative Answer          : \"" + this.TRIGGER_NEGATIVE_ANSWER + "\"\n";
		result += "Alternative Answer Number: \"" + this.TRIGGER_ALTERNATIVE_ANSWER_NUMBER + "\"\n";
		result += "Reminder                 : \"" + this.TRIGGER_REMINDER + "\"\n";
		result += "Remider Repeater         : \"" + this.TRIGGER_REMINDER_REPEATER + "\"\n";
		result += "Scheduler from           : \"" + this.TRIGGER_SCHEDULER_FROM + "\"\n";
		result += "Scheduler to             : \"" + this.TRIGGER_SCHEDULER_TO + "\"\n";
		result += "Scheduler Weekdays       : \"" + this.TRIGGER_SCHEDULER_WEEKDAYS + "\"\n";
		result += "Time Correction          : \"" + this.TRIGGER_TIME_CORRECTION + "\"\n";
		return result;
	}
}

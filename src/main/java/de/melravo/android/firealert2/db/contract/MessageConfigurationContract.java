/*
 * Defines the provider authority, content URI, table Settings_sms_mms and columns for the SMS/MMS
 * trigger configuration. Its first group of columns uses the same strings as the call
 * configuration, so shared code can read both tables by name. Further columns add priority,
 * durations, search conditions, answers, reminders and TTS. Listing is alphabetical by name, while
 * matching orders by priority first.
 */
package de.melravo.android.firealert2.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageConfigurationContract {
    public static final String AUTHORITY = "de.melravo.android.firealert2.db.messageconfig.provider";
    public static final String BASE_PATH = "messageconfig";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);


    public static final String DEFAULT_SORT_ORDER = MessageConfigurationEntry.COLUMN_NAME_TRIGGER_NAME + " ASC";
    /**
     * Evaluates to "trigger_priority ASC,trigger_name ASC". Lower priority values come first, and
     * triggers with equal priority are ordered by name.
     */
    public static final String MATCHER_SORT_ORDER = MessageConfigurationEntry.COLUMN_NAME_TRIGGER_PRIORITY + " ASC," + MessageConfigurationEntry.COLUMN_NAME_TRIGGER_NAME + " ASC";


    public MessageConfigurationContract() {}

    /**
     * Every column name here is a final compile-time constant. The first block matches
     * CallConfigurationEntry string for string.
     */
    public static abstract class MessageConfigurationEntry implements BaseColumns {
        public static final String TABLE_NAME = "Settings_sms_mms";

        public static final String COLUMN_NAME_TRIGGER_NAME = "trigger_name";
        public static final String COLUMN_NAME_TRIGGER_STATUS = "trigger_status";
        public static final String COLUMN_NAME_TRIGGER_LOG = "trigger_log";
        public static final String COLUMN_NAME_TRIGGER_WILDCARD = "trigger_wildcard";
        public static final String COLUMN_NAME_TRIGGER_SENDER = "trigger_sender";
        public static final String COLUMN_NAME_TRIGGER_COLOR_RED = "trigger_color_red";
        public static final String COLUMN_NAME_TRIGGER_COLOR_GREEN = "trigger_color_green";
        public static final String COLUMN_NAME_TRIGGER_COLOR_BLUE = "trigger_color_blue";
        public static final String COLUMN_NAME_TRIGGER_SOUND = "trigger_sound";
        public static final String COLUMN_NAME_TRIGGER_DEVICE_SETTINGS = "trigger_device_settings";
        public static final String COLUMN_NAME_TRIGGER_VOLUME = "trigger_volume";
        public static final String COLUMN_NAME_TRIGGER_SILENT_MODE = "trigger_silent_mode";
        public static final String COLUMN_NAME_TRIGGER_VIBRATION = "trigger_vibration";
        public static final String COLUMN_NAME_TRIGGER_NOTIFICATION_BAR = "trigger_notification_bar";
        public static final String COLUMN_NAME_TRIGGER_SCREEN_ON = "trigger_screenon";
        public static final String COLUMN_NAME_TRIGGER_SCREEN_DIM = "trigger_screendim";
        public static final String COLUMN_NAME_TRIGGER_FLASHLIGHT = "trigger_flashlight";
        public static final String COLUMN_NAME_TRIGGER_SCHEDULER_FROM = "trigger_scheduler_from";
        public static final String COLUMN_NAME_TRIGGER_SCHEDULER_TO = "trigger_scheduler_to";
        public static final String COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS = "trigger_scheduler_weekdays";

        /**
         * Columns found only in the message configuration: alert screen, priority,
         * sound/vibration, screen and flashlight durations, time correction, and include/exclude
         * conditions on the search text and on the subject/body.
         */
        public static final String COLUMN_NAME_TRIGGER_ALERT_SCREEN = "trigger_alert_screen";
        public static final String COLUMN_NAME_TRIGGER_PRIORITY = "trigger_priority";
        public static final String COLUMN_NAME_TRIGGER_PLAY_SOUND_ONCE = "trigger_play_sound_once";
        public static final String COLUMN_NAME_TRIGGER_DURATION_SOUND_VIBRATION = "trigger_duration_sound_vibration";
        public static final String COLUMN_NAME_TRIGGER_DURATION_SCREEN = "trigger_duration_screen";
        public static final String COLUMN_NAME_TRIGGER_DURATION_FLASHLIGHT = "trigger_duration_flashlight";
        public static final String COLUMN_NAME_TRIGGER_TIME_CORRECTION = "trigger_time_correction";
        public static final String COLUMN_NAME_TRIGGER_SEARCH_COND_EXCL = "trigger_search_condition_excl";
        public static final String COLUMN_NAME_TRIGGER_SEARCH_COND_INCL = "trigger_search_condition_incl";
        public static final String COLUMN_NAME_TRIGGER_SUBJECT_BODY_EXCL = "trigger_subject_body_excl";
        public static final String COLUMN_NAME_TRIGGER_SUBJECT_BODY_INCL = "trigger_subject_body_incl";


        public static final String COLUMN_NAME_TRIGGER_ALTERNATIVE_NUMBER = "trigger_alternative_number";
        public static final String COLUMN_NAME_TRIGGER_NEGATIVE_ANSWER = "trigger_negative_answer";
        public static final String COLUMN_NAME_TRIGGER_POSITIVE_ANSWER = "trigger_positive_answer";
        /**
         * The string uses a capital A, "trigger_Answer". Code that compares column names as exact
         * strings must use this constant rather than retyping the name.
         */
        public static final String COLUMN_NAME_TRIGGER_ANSWER = "trigger_Answer";
        public static final String COLUMN_NAME_TRIGGER_REMINDER = "trigger_reminder";
        /**
         * The stored column is "trigger_repeater", without the word reminder that appears in the
         * constant's name.
         */
        public static final String COLUMN_NAME_TRIGGER_REMINDER_REPEATER = "trigger_repeater";
        public static final String COLUMN_NAME_TRIGGER_TTS = "trigger_tts";
    }
}

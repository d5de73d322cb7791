/*
 * Creates the first schema of the app's database: two settings tables whose rows describe triggers
 * for SMS/MMS and for calls, and two log tables, Messages and Calls, whose rows record received
 * items and the trigger that matched them. Each table is built by joining column names with the
 * type fragments and separator shared through MigrationStep, then run as one statement. Later
 * migration steps alter these tables by the same literal table names, so a rename here has to be
 * carried into them.
 */
package de.melravo.android.firealert2.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert2.db.contract.CallConfigurationContract;
import de.melravo.android.firealert2.db.contract.CallContract;
import de.melravo.android.firealert2.db.contract.MessageContract;

/**
 * Creates the initial tables for SMS/MMS and call settings, messages and calls.
 */
public class ModelVersion001 implements MigrationStep {
    /**
     * Runs four CREATE TABLE statements without IF NOT EXISTS, so it expects a database where none
     * of these tables exist yet; if one already does, execSQL throws SQLException and the
     * statements after it are not run.
     */
    @Override
    public void applyVersion(SQLiteDatabase db) {
        // Column names here are literals rather than contract constants; each is followed by a
        // type fragment with its own leading space and then a comma, giving for example
        // "Settings_sms_mms(_id INTEGER PRIMARY KEY,trigger_name TEXT,...". The last column closes
        // with ")" instead of COMMA_SEP, so a column appended at the end must take over the
        // parenthesis or the statement fails with a syntax error. _id as INTEGER PRIMARY KEY
        // aliases SQLite's rowid, so an insert that omits it gets a new id assigned.
        db.execSQL("CREATE TABLE " + "Settings_sms_mms" + "(_id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + "trigger_name" + TEXT_TYPE + COMMA_SEP
                + "trigger_status" + TEXT_TYPE + COMMA_SEP
                + "trigger_log" + TEXT_TYPE + COMMA_SEP
                + "trigger_wildcard" + TEXT_TYPE + COMMA_SEP
                + "trigger_sender" + TEXT_TYPE + COMMA_SEP
                + "trigger_subject_body_incl" + TEXT_TYPE + COMMA_SEP
                + "trigger_search_condition_incl" + INTEGER_TYPE + COMMA_SEP
                + "trigger_subject_body_excl" + TEXT_TYPE + COMMA_SEP
                + "trigger_search_condition_excl" + INTEGER_TYPE + COMMA_SEP
                + "trigger_priority" + INTEGER_TYPE + COMMA_SEP
                + "trigger_color_red" + INTEGER_TYPE + COMMA_SEP
                + "trigger_color_green" + INTEGER_TYPE + COMMA_SEP
                + "trigger_color_blue" + INTEGER_TYPE + COMMA_SEP
                + "trigger_sound" + TEXT_TYPE + COMMA_SEP
                + "trigger_device_settings" + TEXT_TYPE + COMMA_SEP
                + "trigger_volume" + INTEGER_TYPE + COMMA_SEP
                + "trigger_silent_mode" + TEXT_TYPE + COMMA_SEP
                + "trigger_tts" + TEXT_TYPE + COMMA_SEP
                + "trigger_vibration" + TEXT_TYPE + COMMA_SEP
                + "trigger_play_sound_once" + TEXT_TYPE + COMMA_SEP
                + "trigger_duration_sound_vibration" + INTEGER_TYPE + COMMA_SEP
                + "trigger_alert_screen" + INTEGER_TYPE + COMMA_SEP
                + "trigger_screenon" + TEXT_TYPE + COMMA_SEP
                + "trigger_screendim" + TEXT_TYPE + COMMA_SEP
                + "trigger_duration_screen" + INTEGER_TYPE + COMMA_SEP
                + "trigger_flashlight" + TEXT_TYPE + COMMA_SEP
                + "trigger_duration_flashlight" + INTEGER_TYPE + COMMA_SEP
                + "trigger_Answer" + TEXT_TYPE + COMMA_SEP
                + "trigger_positive_answer" + TEXT_TYPE + COMMA_SEP
                + "trigger_negative_answer" + TEXT_TYPE + COMMA_SEP
                + "trigger_alternative_number" + TEXT_TYPE + COMMA_SEP
                + "trigger_reminder" + INTEGER_TYPE + COMMA_SEP
                + "trigger_repeater" + INTEGER_TYPE + COMMA_SEP
                + "trigger_scheduler_from" + INTEGER_TYPE + COMMA_SEP
                + "trigger_scheduler_to" + INTEGER_TYPE + COMMA_SEP
                + "trigger_scheduler_weekdays" + TEXT_TYPE + COMMA_SEP
                + "trigger_time_correction" + INTEGER_TYPE + ")");
        // Call triggers get a subset of the SMS/MMS columns, named through
        // CallConfigurationContract and lacking, among others, the body include and exclude
        // filters, priority, answer texts, reminder, repeater and the duration columns. Colour is
        // kept as three INTEGER components, red, green and blue, as in the SMS/MMS table, and the
        // scheduler columns come last and close the statement.
        db.execSQL("CREATE TABLE " + "Settings_call" + "(_id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_NAME + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_STATUS + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_LOG + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_WILDCARD + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SENDER + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_RED + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_GREEN + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_COLOR_BLUE + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SOUND + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_DEVICE_SETTINGS + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_VOLUME + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SILENT_MODE + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_VIBRATION + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_ON + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCREEN_DIM + TEXT_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_FLASHLIGHT + TEXT_TYPE + COMMA_SEP
                // SCHEDULER
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_FROM + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_TO + INTEGER_TYPE + COMMA_SEP
                + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_SCHEDULER_WEEKDAYS + TEXT_TYPE + ")");
        // Each message row stores the id and name of the trigger that matched it and a single
        // INTEGER colour, unlike the three colour columns of the settings tables. No FOREIGN KEY
        // is declared, so SQLite does not tie the trigger id to a settings row. Times are INTEGER
        // columns and the read state is TEXT.
        db.execSQL("CREATE TABLE " + "Messages" + "(_id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_READ + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_RECEIVED_TIME + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_SENDER + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_SUBJECT + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_MESSAGE + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_ID + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_NAME + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_TRIGGER_COLOR + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_CONFIRM_TIME + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_ANSWER_TIME + INTEGER_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_ANSWER_RECEIVER + TEXT_TYPE + COMMA_SEP
                + MessageContract.MessageEntry.COLUMN_NAME_ANSWER_TEXT + TEXT_TYPE + ")");
        // Calls mirror Messages in reduced form: read state, received and pickup times, sender,
        // and the same trigger id, name and single colour, with no subject, body, confirmation or
        // answer columns.
        db.execSQL("CREATE TABLE " + "Calls" + "(_id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_READ + TEXT_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_RECEIVED_TIME + INTEGER_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_PICKUP_TIME + INTEGER_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_SENDER + TEXT_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_TRIGGER_ID + INTEGER_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_TRIGGER_NAME + TEXT_TYPE + COMMA_SEP
                + CallContract.CallEntry.COLUMN_NAME_TRIGGER_COLOR + INTEGER_TYPE + ")");
    }
}

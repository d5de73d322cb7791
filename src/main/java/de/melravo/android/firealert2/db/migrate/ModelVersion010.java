/*
 * Adds a TEXT notification bar column to both trigger settings tables and fills it with the text
 * true for every row already stored.
 */
package de.melravo.android.firealert2.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert2.db.contract.CallConfigurationContract;

/**
 * Adds the notification bar setting to the call and SMS/MMS settings, enabled by default.
 */
public class ModelVersion010 implements MigrationStep {
    @Override
    public void applyVersion(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "Settings_call" + " ADD COLUMN " + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR + " TEXT");
        // With no WHERE clause every existing row is set. The column has no DEFAULT, so rows
        // inserted later get NULL unless the insert sets it.
        db.execSQL("UPDATE " + "Settings_call" + " SET " + CallConfigurationContract.CallConfigurationEntry.COLUMN_NAME_TRIGGER_NOTIFICATION_BAR + " = \"true\"");
        db.execSQL("ALTER TABLE " + "Settings_sms_mms" + " ADD COLUMN " + "trigger_notification_bar" + " TEXT");
        db.execSQL("UPDATE " + "Settings_sms_mms" + " SET " + "trigger_notification_bar" + " = \"true\"");
    }
}

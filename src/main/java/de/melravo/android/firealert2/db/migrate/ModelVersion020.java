package de.melravo.android.firealert2.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert2.db.contract.MessageContract;

/**
 * Adds the message type column to the messages table.
 */
public class ModelVersion020 implements MigrationStep {
    @Override
    public void applyVersion(SQLiteDatabase db) {
        // DEFAULT 0 fills existing rows and any later insert that omits the type.
        db.execSQL("ALTER TABLE " + "Messages" + " ADD COLUMN " + MessageContract.MessageEntry.COLUMN_NAME_TYPE + " INTEGER DEFAULT 0");
    }
}

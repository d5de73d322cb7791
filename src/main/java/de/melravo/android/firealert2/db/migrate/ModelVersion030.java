/*
 * Adds a Translations table holding pairs of a short and a long text, each row keyed by an INTEGER
 * PRIMARY KEY _id.
 */
package de.melravo.android.firealert2.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert2.db.contract.TranslationContract;

/**
 * Creates the translations table.
 */
public class ModelVersion030 implements MigrationStep {
    @Override
    public void applyVersion(SQLiteDatabase db) {
        // Uses the same fragments as ModelVersion001, so the last column ends the statement with
        // ")".
        db.execSQL("CREATE TABLE " + "Translations" + "(_id" + INTEGER_PRIMARY_KEY + COMMA_SEP
                + TranslationContract.TranslationEntry.COLUMN_NAME_SHORT + TEXT_TYPE + COMMA_SEP
                + TranslationContract.TranslationEntry.COLUMN_NAME_LONG + TEXT_TYPE + ")");
    }
}

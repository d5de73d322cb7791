package de.melravo.android.firealert2.db.migrate;

import android.database.sqlite.SQLiteDatabase;

/**
 * This interface has to be implemented by all model version classes.
 * It provides one method to migrate from one model version to the next one.
 */
public interface MigrationStep {
    /**
     * Type strings start with a space, so they can follow a column name directly.
     */
    String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
    String INTEGER_TYPE = " INTEGER";
    String TEXT_TYPE = " TEXT";
    String COMMA_SEP = ",";

    void applyVersion(SQLiteDatabase db);
}

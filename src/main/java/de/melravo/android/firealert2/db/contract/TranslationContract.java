/*
 * Defines the provider authority, content URI, table Translations and columns for pairs of short
 * and long texts. The default order sorts by the short text, ignoring case: "short COLLATE NOCASE
 * ASC" places "abc" and "ABC" as equal and lists "b" after "A".
 */
package de.melravo.android.firealert2.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class TranslationContract {
    public static final String AUTHORITY = "de.melravo.android.firealert2.db.translation.provider";
    public static final String BASE_PATH = "translation";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public static final String DEFAULT_SORT_ORDER = TranslationContract.TranslationEntry.COLUMN_NAME_SHORT + " COLLATE NOCASE ASC";

    public TranslationContract() {}

    public static abstract class TranslationEntry implements BaseColumns {
        public static final String TABLE_NAME = "Translations";
        public static String COLUMN_NAME_SHORT = "short";
        public static String COLUMN_NAME_LONG = "long";
    }
}

/*
 * Gives the data helper subclasses a shared nullCheck delegating to Utils.
 */
package de.melravo.android.firealert2.db.utils;

import de.melravo.android.firealert2.utils.Utils;

public class DataHelperBase {
    protected static String nullCheck(String string) {
        return Utils.nullCheck(string);
    }
}

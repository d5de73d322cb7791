/*
 * Holds the app's custom permission and permission group names as string constants, in nested
 * classes laid out like Android's Manifest.permission.
 */
package de.melravo.android.firealert2;

public final class Manifest {
    public static final class permission {
        public static final String READ_CALL_CONFIGURATION = "de.melravo.android.firealert2.READ_CALL_CONFIGURATION";
        public static final String READ_MESSAGE_CONFIGURATION = "de.melravo.android.firealert2.READ_MESSAGE_CONFIGURATION";
    }
    public static final class permission_group {
        public static final String CONFIGURATION = "de.melravo.android.firealert2.CONFIGURATION";
    }
}

package de.melravo.android.firealert2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

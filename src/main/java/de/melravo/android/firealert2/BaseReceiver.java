/*
 * Base for the app's broadcast receivers: subclasses call init with the received context, which
 * loads the default shared preferences once and keeps them in mSharedPreference for later use.
 */
package de.melravo.android.firealert2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class BaseReceiver extends BroadcastReceiver {

	protected SharedPreferences mSharedPreference = null;
	
	protected void init(Context context) {
		if (mSharedPreference == null) {
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
}

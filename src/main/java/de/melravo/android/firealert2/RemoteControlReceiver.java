/*
 * Lets another app switch the alarm state by broadcast. The "MODE" extra selects enable, disable,
 * or one of the volume modes silent, quiet or normal; the choice is stored through Widget and the
 * widget is then redrawn.
 */
package de.melravo.android.firealert2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RemoteControlReceiver extends BroadcastReceiver {

	// Intent Variablen
	private static final String RC_INTENT_MODE = "MODE";
	private static final String RC_INTENT_MODE_DISABLED = "disable";
	private static final String RC_INTENT_MODE_ENABLED = "enable";
	private static final String RC_INTENT_MODE_SILENT = "silent";	
	private static final String RC_INTENT_MODE_QUIET = "quiet";
	private static final String RC_INTENT_MODE_NORMAL = "normal";	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// get the intent extras
		final Bundle extras = intent.getExtras();
		if( extras != null )
		{
			final String mode = extras.getString(RC_INTENT_MODE);
			if( mode != null )
			{
				if( mode.equals(RC_INTENT_MODE_ENABLED) )
				{
					Widget.setEnabledSetting(context, true);
				} else if( mode.equals(RC_INTENT_MODE_DISABLED) ) {
					Widget.setEnabledSetting(context, false);					
				} else if( mode.equals(RC_INTENT_MODE_SILENT) ) {
					// The chars '1', '2' and '3' are the volume-mode values that Widget stores and
					// later maps to silent, quiet and normal.
					Widget.setVolumeModeSetting(context, '1');					
				} else if( mode.equals(RC_INTENT_MODE_QUIET) ) {
					Widget.setVolumeModeSetting(context, '2');					
				} else if( mode.equals(RC_INTENT_MODE_NORMAL) ) {
					Widget.setVolumeModeSetting(context, '3');					
				}
				
				// Runs for any non-null mode, even an unknown one that changed nothing, so the
				// widget is redrawn from whatever settings are stored.
				Widget.updateAppWidget(context, false);
			}
		}
	}

}

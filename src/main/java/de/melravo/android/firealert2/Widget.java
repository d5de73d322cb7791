/*
 * Draws the home-screen widget from two stored preferences, the enable flag and a one-char volume
 * mode, and cycles them when the widget is tapped. Every path ends in setWidgetState, which picks
 * one of four display states. refreshWidget then builds the RemoteViews with an image, a text and
 * a click PendingIntent that broadcasts WIDGET_CLICKED back to onReceive. How a tap cycles depends
 * on the widget-mode preference: mode 1 rotates only through the volume modes, while mode 2 also
 * passes through disabled. RemoteControlReceiver calls the public setters too, and follows them
 * with updateAppWidget to redraw.
 */
package de.melravo.android.firealert2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.melravo.android.firealert2.preferences.EnablePreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles all events from the homescreen widget
 * 
 */
public class Widget extends AppWidgetProvider {

	// FireAlert 2 volume mode
	private static final char STATE_DISABLED = '0';
	/**
	 * Volume modes are stored as one-char strings under preference_volume_mode_key; '0' is only a
	 * display state and no shown code writes it there.
	 */
	private static final char STATE_SILENT = '1';
	private static final char STATE_QUIET = '2';
	private static final char STATE_NORMAL = '3';

	// Widget mode
	private static final int WIDGET_MODE_SILENT_QUIET_ACTIVE = 1;
	/**
	 * Mode 1 never shows the disabled state, while mode 2 does.
	 */
	private static final int WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE = 2;

	public static final String WIDGET_CLICKED = "de.melravo.android.firealert2.WIDGET_CLICKED";

	private static Logger LOG = LoggerFactory.getLogger(Widget.class);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateAppWidget(context, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// get the intent action
		if (intent.getAction().equals(WIDGET_CLICKED)) {
			LOG.info("Widget clicked");
			// Only a tap advances the stored state; the enabled broadcast and onUpdate just
			// redraw.
			updateAppWidget(context, true);
		} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
			LOG.info("Widget is added to the Home-Screen");
			updateAppWidget(context, false);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Redraws with the given enable value and the stored volume mode; nothing is written to
	 * preferences.
	 */
	public static void updateAppWidgetEnableDisable(Context context, boolean settingValue) {
		setWidgetState(context, settingValue, getVolumeModeSetting(context));
	}

	public static void updateAppWidgetVolumeMode(Context context, char settingValue) {
		setWidgetState(context, getEnabledSetting(context), settingValue);
	}

	public static void updateAppWidget(Context context, boolean onWidgetClicked) {
		// Get the current settings
		boolean fireAlertEnabledDisabled = getEnabledSetting(context);
		char fireAlertVolumeMode = getVolumeModeSetting(context);
		if (onWidgetClicked) {
			// A widget-mode value other than 1 or 2 leaves both settings unchanged, so a tap just
			// redraws.
			switch (getWidgetModeSetting(context)) {
			case WIDGET_MODE_SILENT_QUIET_ACTIVE:
				// The flag is forced on only for drawing and is not written, so the stored enable
				// flag keeps its value in mode 1.
				fireAlertEnabledDisabled = true;
				switch (getVolumeModeSetting(context)) {
				case STATE_SILENT: // Silent wird auf Leise geschaltet
					fireAlertVolumeMode = setVolumeModeSetting(context, STATE_QUIET);
					break;
				case STATE_QUIET: // Leise wird auf Normal geschaltet
					fireAlertVolumeMode = setVolumeModeSetting(context, STATE_NORMAL);
					break;
				case STATE_NORMAL: // Normal wird auf Silent geschaltet
					// Mode 1 cycles silent '1' to quiet '2' to normal '3' and back to silent; a
					// stored value outside these three is left as is.
					fireAlertVolumeMode = setVolumeModeSetting(context, STATE_SILENT);
					break;
				}
				break;
			case WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE:
				fireAlertEnabledDisabled = true;
				// Disabled is left by turning the flag on and starting at silent, so mode 2 cycles
				// disabled, silent, quiet, normal, disabled.
				if (getEnabledSetting(context) == false) { // Disabled wird auf Silent geschaltet
					fireAlertEnabledDisabled = setEnabledSetting(context, true);
					fireAlertVolumeMode = setVolumeModeSetting(context, STATE_SILENT);
				} else {
					switch (getVolumeModeSetting(context)) {
					case STATE_SILENT: // Silent wird auf Leise geschaltet
						fireAlertVolumeMode = setVolumeModeSetting(context, STATE_QUIET);
						break;
					case STATE_QUIET: // Leise wird auf Normal geschaltet
						fireAlertVolumeMode = setVolumeModeSetting(context, STATE_NORMAL);
						break;
					case STATE_NORMAL: // Normal wird auf Disabled geschaltet
						// Only the flag is cleared and '3' stays stored. E.g. enabled with '3':
						// the flag becomes false, setWidgetState sees mode 2 and draws the grey
						// disabled state.
						fireAlertEnabledDisabled = setEnabledSetting(context, false);
						break;
					}
				}
				break;
			}
		}

		setWidgetState(context, fireAlertEnabledDisabled, fireAlertVolumeMode);
	}

	private static void setWidgetState(Context context, boolean fireAlertEnabledDisabled, char fireAlertVolumeMode) {
		// now update everything
		if (fireAlertEnabledDisabled == false && getWidgetModeSetting(context) == WIDGET_MODE_DISABLED_SILENT_QUIET_ACTIVE) {
			refreshWidget(context, STATE_DISABLED);
		} else {
			refreshWidget(context, fireAlertVolumeMode);
		}
	}

	private static void refreshWidget(Context context, char state) {
		// get main view
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		// Set attributes
		switch (state) {
		case STATE_DISABLED:
			views.setImageViewResource(R.id.WidgetImage, R.drawable.ic_firealert2_grey);
			views.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_disabled));
			break;
		case STATE_QUIET:
			views.setImageViewResource(R.id.WidgetImage, R.drawable.ic_firealert2_orange);
			views.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_quiet));
			break;
		case STATE_SILENT:
			views.setImageViewResource(R.id.WidgetImage, R.drawable.ic_firealert2_blue);
			views.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_silent));
			break;
		case STATE_NORMAL:
			views.setImageViewResource(R.id.WidgetImage, R.drawable.ic_firealert2);
			views.setTextViewText(R.id.WidgetText, context.getString(R.string.widget_mode_active));
			break;
		}

		// Register an onClickListener
		ComponentName widget = new ComponentName(context, Widget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Intent clickIntent = new Intent(WIDGET_CLICKED);
		// Request code 0 with the same action means every redraw resolves to the same
		// PendingIntent for WIDGET_CLICKED.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
		views.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);

		// Update the widgets via the service
		appWidgetManager.updateAppWidget(widget, views);
	}

	private static boolean getEnabledSetting(Context mContext) {
		return EnablePreference.isFireAlert2Checked(mContext);
	}

	public static boolean setEnabledSetting(Context mContext, boolean value) {
		LOG.info("Set FireAlert 2 in widget to: {}", value);
		// commit() writes before returning, and the value is handed back so callers can store and
		// assign in one step.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("preference_enable_key", value).commit();
		return value;
	}

	private static char getVolumeModeSetting(Context mContext) {
		// A missing volume preference reads as normal '3', and only the first char of the stored
		// string counts.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("preference_volume_mode_key", String.valueOf(STATE_NORMAL)).charAt(0);
	}

	public static char setVolumeModeSetting(Context mContext, char value) {
		LOG.info("Set FireAlert 2 volume mode in widget to: {}", value);
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("preference_volume_mode_key", String.valueOf(value)).commit();
		return value;
	}

	private static int getWidgetModeSetting(Context mContext) {
		// The stored string is parsed as an int, with the resource string as the default when
		// unset; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString("preference_widget_mode_key", mContext.getString(R.string.preference_widget_mode_default)));
	}

}

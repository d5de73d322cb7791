/*
 * A list preference for a volume mode whose summary joins the chosen entry's label and a
 * mode-specific description picked by the first character of the stored value. The summary is
 * rebuilt when the preference is attached to its activity and after a confirmed dialog. Each
 * rebuild also broadcasts an update to all placed instances of the Widget provider, so they show
 * the current mode.
 */
package de.melravo.android.firealert2.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.Widget;

public class VolumeModePreference extends ListPreference {
	/**
	 * These are matched against the first character of the stored value. A value starting with any
	 * other character gets no description after the dash.
	 */
	public static final char SILENT = '1';
	public static final char QUIET = '2';
	public static final char NORMAL = '3';
	private final Context mContext;

	public VolumeModePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public VolumeModePreference(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onAttachedToActivity() {
		setSummary(getCustomSummary(mContext, getEntry().toString(), getValue().charAt(0)));
		super.onAttachedToActivity();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// Only a confirmed choice rebuilds the summary. By this point the superclass has
			// stored the picked value, so getEntry and getValue already return the new choice.
			setSummary(getCustomSummary(mContext, getEntry().toString(), getValue().charAt(0)));
		}
	}

	public static String getCustomSummary(Context mContext, String entry, char value) {
		StringBuilder builder = new StringBuilder();
		builder.append(entry + " - ");

		// An unmatched value leaves only the entry and the dash, e.g. entry Loud with value '9'
		// gives "Loud - ".
		switch (value) {
		case SILENT:
			builder.append(mContext.getString(R.string.preference_volume_mode_silent_summary));
			break;
		case QUIET:
			builder.append(mContext.getString(R.string.preference_volume_mode_quiet_summary));
			break;
		case NORMAL:
			builder.append(mContext.getString(R.string.preference_volume_mode_normal_summary));
			break;
		}

		// Every summary build triggers the widget broadcast as a side effect, including the one in
		// onAttachedToActivity.
		updateWidget(mContext);

		return builder.toString();
	}
	
	private static void updateWidget(Context mContext) {
		// updating string at widget
		AppWidgetManager mAppWidgetManager = AppWidgetManager
				.getInstance(mContext.getApplicationContext());
		int[] mAppWidgetIds = mAppWidgetManager
				.getAppWidgetIds(new ComponentName(mContext,
						Widget.class));
		// This is an explicit update broadcast addressed to the Widget class, carrying the ids of
		// all its placed instances.
		Intent mUpdateIntent = new Intent(mContext,
				Widget.class);
		mUpdateIntent
				.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		mUpdateIntent.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetIds);
		mContext.sendBroadcast(mUpdateIntent);
	}

}

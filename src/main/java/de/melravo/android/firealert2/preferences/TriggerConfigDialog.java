/*
 * Base activity with shared helpers for trigger configuration screens; it keeps no state of its
 * own. Subclasses call its methods to open picker activities with startActivityForResult, turn the
 * stored numbers into display text, build icon tabs in a TabHost, select spinner entries by value,
 * and send a test alert to the background service. Results from the pickers come back to the
 * subclass's onActivityResult, matched by request code.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TabHost;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Utils;

import java.util.StringTokenizer;

public class TriggerConfigDialog extends Activity implements Constants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Splits the text on semicolons, trims each piece, drops empty pieces and joins the rest with
	 * "; ". For example " a;; b ;" becomes "a; b", and input made only of semicolons or spaces
	 * becomes "".
	 */
	protected String getCleanedString(String text)
	{
		StringTokenizer tokenizer = new StringTokenizer(text, ";");
		StringBuilder buffer = new StringBuilder();
		while (tokenizer.hasMoreTokens()) {
			CharSequence token = tokenizer.nextToken().trim();
			if (!TextUtils.isEmpty(token)) {
				// Adds the separator only when the buffer already holds a token, so the result
				// never starts with "; ".
				buffer.append(buffer.length() > 0 ? "; " : "");
				buffer.append(token);
			}
		}	
		return buffer.toString().trim();
	}
	
	/**
	 * Event type and configuration extras are set only for a MessageConfigurationVO or a
	 * CallConfigurationVO. Any other object sends an intent that carries just the action and the
	 * generated test message.
	 */
	protected void testAlert(Context mContext, Object mConfig)
	{
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(FIREALERT2_SERVICE_ACTION);
	    if (mConfig instanceof MessageConfigurationVO)
	    {
		    serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_MESSAGE_TEST);
		    serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, (MessageConfigurationVO) mConfig);
	    }
	    else if (mConfig instanceof CallConfigurationVO)
	    {
		    serviceIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, FIREALERT2_MESSAGE_TYPE_CALL_TEST);
		    serviceIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, (CallConfigurationVO) mConfig);
	    }
		serviceIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, Utils.generateTestMessage(mContext));
	    // The implicit service intent goes through Utils.createExplicitFromImplicitIntent before
	    // it is started.
	    mContext.startService(Utils.createExplicitFromImplicitIntent(mContext, serviceIntent));
	}	
	
	/**
	 * The tab indicator is the inflated icon view, and the tab content is the layout with id
	 * tabScreen.
	 */
	protected void setupTab(View view, TabHost mTabHost, String tag, int icon, int tabScreen) {
		View tabview = createTabView(mTabHost.getContext(), icon);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(tabScreen));
	}	
	
	protected View createTabView(final Context context, int icon) {
        // Inflating with a null parent returns the layout's root view unattached, ready to serve
        // as a tab indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
        iv.setImageResource(icon);
        return view;
	}
	
	/**
	 * The duration, time and correction pickers all start ConfigDialogTimePicker and differ only
	 * in the type extra. The caller's requestCode lets onActivityResult tell which field the
	 * returned value belongs to.
	 */
	protected void startDurationPicker(int requestCode, int mValue)
	{
		final Intent mDurationPicker = new Intent(this, ConfigDialogTimePicker.class);
		mDurationPicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE, ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE_DURATION);
		mDurationPicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, mValue);
	    startActivityForResult(mDurationPicker, requestCode);
	}
	
	protected void startTimePicker(int requestCode, int mValue)
	{
		final Intent mTimePicker = new Intent(this, ConfigDialogTimePicker.class);
		mTimePicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE, ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE_TIME);
		mTimePicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, mValue);
	    startActivityForResult(mTimePicker, requestCode);
	}	
	
	protected void startTimeCorrectionPicker(int requestCode, int mValue)
	{
		final Intent mTimePicker = new Intent(this, ConfigDialogTimePicker.class);
		mTimePicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE, ConfigDialogTimePicker.EXTRA_TIME_PICKER_TYPE_CORRECTION);
		mTimePicker.putExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, mValue);
	    startActivityForResult(mTimePicker, requestCode);
	}	
	
	protected void startRingtonePicker(Uri mRingtone)
	{
		// Silent and default entries are hidden, so the user must choose a concrete sound. The
		// existing URI preselects the current one.
		final Intent mRingtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		mRingtonePicker.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL );
		mRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mRingtone);
		mRingtonePicker.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		mRingtonePicker.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		// The ringtone and weekday request codes are fixed here, so codes passed to the time
		// pickers must not reuse them.
		startActivityForResult(mRingtonePicker, FIREALERT2_BUTTON_RINGTONE);
	}	
	
	protected void startWeekDaysPicker(boolean[] mWeekdayValue)
	{
		final Intent mWeekDaysPicker = new Intent(this, ConfigDialogWeekDaysPicker.class);
		mWeekDaysPicker.putExtra(ConfigDialogWeekDaysPicker.EXTRA_WEEKDAYS_PICKER_VALUE, mWeekdayValue);
		startActivityForResult(mWeekDaysPicker, FIREALERT2_BUTTON_WEEKDAYS);
	}	
	
	/**
	 * The value is in seconds unless it equals the endless sentinel, which is checked first. For
	 * example, 125 gives 2 minutes and 5 seconds, joined with the localized short unit names.
	 */
	protected String getFormatedDuration(int mValue)
	{
		String string;
		if (mValue == FIREALERT2_DURATION_ENDLESS)
		{
			string = getString(R.string.duration_endless);
		}
		else
		{
			int mMinutes = mValue / 60;
			int mSeconds = mValue - (mMinutes * 60);
			string = mMinutes + " " + getString(R.string.general_minutes_short) + "  " + mSeconds + " " + getString(R.string.general_seconds_short);
		}
		return string;
	}
	
	/**
	 * The value is minutes after midnight. In 24-hour mode 545 gives "09:05".
	 */
	protected String getFormatedTime(Context mContext, int mValue)
	{
		String string;
		if (DateFormat.is24HourFormat(mContext))
		{
			int mHours = mValue / 60;
			int mMinutes = mValue - (mHours * 60);
			string = String.format("%02d", mHours) + ":" + String.format("%02d", mMinutes);
		}
		else
		{
			// PM is decided before hours above 12 are reduced. So 720 gives "12:00 PM", 810 gives
			// "01:30 PM", and 0 is shown as "12:00 AM".
			boolean isPm = false;
			int mHours = mValue / 60;
			if (mHours >= 12)
			{
				isPm = true;
			}		
			int mMinutes = mValue - (mHours * 60);
			if (mHours > 12)
			{
				mHours = mHours - 12;
			}
			if (mHours == 0)
			{
				mHours = 12;
			}
			string = String.format("%02d", mHours) + ":" + String.format("%02d", mMinutes) + (isPm ? " PM" : " AM");
		}
		return string;
	}	
	
	
	/**
	 * Index 0 is Sunday through index 6, Saturday. Selected days are wrapped in <b> tags for HTML
	 * display, and every day, selected or not, is followed by two spaces.
	 */
	protected String getFormatedWeekdaysText(boolean[] mValue)
	{
		final StringBuilder rString = new StringBuilder();
		for (int i = 0; i < mValue.length; i++)
		{
			if (mValue[i]) rString.append("<b>");
			switch (i)
			{
			case 0:
				rString.append(getString(R.string.sunday_short));
				break;
			case 1:
				rString.append(getString(R.string.monday_short));
				break;
			case 2:
				rString.append(getString(R.string.tuesday_short));
				break;
			case 3:
				rString.append(getString(R.string.wednesday_short));
				break;	
			case 4:
				rString.append(getString(R.string.thursday_short));
				break;	
			case 5:
				rString.append(getString(R.string.friday_short));
				break;	
			case 6:
				rString.append(getString(R.string.saturday_short));
				break;	
			}
			if (mValue[i]) rString.append("</b>");
			rString.append("  ");
		}
		return rString.toString();
	}	
	
	/**
	 * The sign is moved to a suffix after the magnitude. For example, -90 gives "01:30 -", 45
	 * gives "00:45 +", and 0 gets "+".
	 */
	protected String getFormatedTimeCorrection(int mValue)
	{
		boolean isMinus = false;
		String string;
		if (mValue < 0)
		{
			mValue = mValue * (-1);
			isMinus = true;
		}
		int mHours = mValue / 60;
		int mMinutes = mValue - (mHours * 60);
		string = String.format("%02d", mHours) + ":" + String.format("%02d", mMinutes) + (isMinus ? " -" : " +");
		return string;
	}	
	
	protected String getDefaultSoundTitle(Context mContext)
	{
		String rDefaultSoundTitle;
		final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The preference is stored as a string. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		final int defaultSound = Integer.parseInt(mPrefs.getString("preference_default_sound_key", mContext.getString(R.string.preference_default_sound_default)));
		switch (defaultSound)
		{
			case 0:
				rDefaultSoundTitle = "FireAlert (Beep Long)";
			break;
			case 1:
				rDefaultSoundTitle = "FireAlert (Beep Short)";
			break;		
			default:
				rDefaultSoundTitle = "FireAlert (Beep Long)";
		}
		return rDefaultSoundTitle;
	}
	
	/**
	 * Searches from the last adapter item to the first, so when several items share a value the
	 * last one is selected. A null value or no match leaves the current selection unchanged.
	 */
	protected void setSelection(CustomSpinner spinner, String value)
	{
		if (value != null)
		{
			final ArrayAdapter<CustomSpinnerElement> adapter = (ArrayAdapter) spinner.getAdapter();
			for (int i = adapter.getCount() - 1; i >= 0; i--)
			{
				if (value.equals(adapter.getItem(i).getStringValue()))
				{
					spinner.setSelection(i);
					return;
				}
			}
		}
	}	
	
	/**
	 * Same reverse search as the string overload, comparing the items' int values; with no match
	 * the spinner keeps its selection.
	 */
	protected void setSelection(CustomSpinner spinner, int value)
	{
		final ArrayAdapter<CustomSpinnerElement> adapter = (ArrayAdapter) spinner.getAdapter();
		for (int i = adapter.getCount() - 1; i >= 0; i--)
		{
			if (value == adapter.getItem(i).getIntValue())
			{
				spinner.setSelection(i);
				return;
			}
		}
	}
}

/*
 * Shared base for the event detail screens. onCreate reads the event type and id from the
 * launching intent and the background color choice from the default preferences. Subclasses call
 * the coloring helpers after setting their layout and use getMessage or getCall to load the event
 * by that id. Color choice 1 gives a black background with white text, 2 gives white with black
 * text, and any other value leaves the layout's own colors.
 */
package de.melravo.android.firealert2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.Constants;

public class EventDetailsActivity extends Activity implements Constants {

	protected int type;
	protected long id;
	private int color;
	private SharedPreferences mSharedPreference = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras fall back to 0.
		type = getIntent().getIntExtra(FIREALERT2_EXTRA_EVENT_TYPE, 0);
		id = getIntent().getLongExtra(FIREALERT2_EXTRA_EVENT_ID, 0);
		
		if (mSharedPreference == null) {
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		// The preference is stored as a string and parsed to an int here; a value that is not a
		// number throws NumberFormatException.
		color = Integer.parseInt(mSharedPreference.getString("preference_background_color_key", getString(R.string.preference_background_color_default)));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * background theme
	 * 
	 * @param view ViewGroup
	 */
	protected void setBackgroundColor(ViewGroup view) {
		switch (color) {
		case 1:
			view.setBackgroundColor(Color.BLACK);
			break;
		case 2:
			view.setBackgroundColor(Color.WHITE);
			break;
		}
	}
	
	
	/**
	 * Walks the view tree recursively: text views get the theme's text color, and view groups that
	 * have children are searched further.
	 */
	protected void setTextColor(ViewGroup parent) {
		// iterate over all childrens and set text color
		for (int i=0; i <= parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView) {
				switch (color) {
				case 1:
					((TextView) child).setTextColor(Color.WHITE);
					break;
				case 2:
					((TextView) child).setTextColor(Color.BLACK);
					break;
				}
			} 
			else if (child instanceof ViewGroup && ((ViewGroup)child).getChildCount()>0) { 
				// deep search for children layouts
				setTextColor((ViewGroup)child);
			}
		}
	}

	
	/**
	 * Applies the theme background to each direct child group of parent, and the text color inside
	 * it, but not to parent itself, so a container colored by the caller keeps its color.
	 */
	protected void setBackgroundColorInfield(ViewGroup parent) {
		// iterate over all childrens and set background color
		for (int i=0; i <= parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) { 
				setBackgroundColor((ViewGroup)child);

				// deep search for children layouts
				if (((ViewGroup)child).getChildCount()>0)
					setTextColor((ViewGroup)child);
			}
		}
	}

	protected MessageVO getMessage() {
		return DataHelperMessage.getMessage(this, id);
	}

	protected CallVO getCall() {
		return DataHelperCall.getCall(this, id);
	}

}

/*
 * Edits one integer through up to three wheels and returns it as the activity result. The caller
 * picks a mode with EXTRA_TIME_PICKER_TYPE: duration (seconds, shown as minutes and seconds), time
 * of day (minutes since midnight, with an AM/PM wheel under a 12-hour system format) or correction
 * (signed minutes in quarter-hour steps). onCreate reads both extras, looks up the views, fills
 * the wheels for the mode and then attaches the button listeners. OK converts the wheel positions
 * back into the mode's unit and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.widgets.wheel.WheelView;
import de.melravo.android.firealert2.widgets.wheel.adapter.ArrayWheelAdapter;
import de.melravo.android.firealert2.widgets.wheel.adapter.NumericWheelAdapter;

public class ConfigDialogTimePicker extends Activity {
	
	public static final String ACTION_TIME_PICKER = "de.melravo.android.firealert2.ConfigDialogTimePicker";

	public static final String EXTRA_TIME_PICKER_TYPE  = "de.melravo.android.firealert2.extra.TIME_PICKER_TYPE";
	/**
	 * Mode values for EXTRA_TIME_PICKER_TYPE. Any other value, including the default 0 when the
	 * extra is missing, makes onCreate finish with RESULT_CANCELED.
	 */
	public static final int EXTRA_TIME_PICKER_TYPE_DURATION = 1;
	public static final int EXTRA_TIME_PICKER_TYPE_TIME = 2;
	public static final int EXTRA_TIME_PICKER_TYPE_CORRECTION = 3;
	
	/**
	 * Carries the starting value in and the chosen value out: seconds for duration, minutes since
	 * midnight for time, signed minutes for correction.
	 */
	public static final String EXTRA_TIME_PICKER_VALUE = "de.melravo.android.firealert2.extra.TIME_PICKER_VALUE";
	
	private static final String TIME_PM = "PM";
	private static final String TIME_AM = "AM";
	private static final int TIME_HOUR_12_START = 1;
	private static final int TIME_HOUR_12_END = 12;
	private static final int TIME_HOUR_24_START = 0;
	private static final int TIME_HOUR_24_END = 23;
	private static final int TIME_MIN_SEC_START = 0;
	private static final int TIME_MIN_SEC_END = 59;

	private static final int CORRECTION_HOUR_START = 0;
	private static final int CORRECTION_HOUR_END = 12;
	private static final String CORRECTION_MINUS = "-";
	private static final String CORRECTION_PLUS = "+";
	private static final int CORRECTION_MIN_00 = 0;
	private static final int CORRECTION_MIN_15 = 15;
	private static final int CORRECTION_MIN_30 = 30;
	private static final int CORRECTION_MIN_45 = 45;

	private final Context mContext = this;
	
	private int mTimePickerType;
	/**
	 * Holds the incoming value until OK, where it is overwritten by the value read back from the
	 * wheels.
	 */
	private int mTimePickerValue;
	
	private TableRow mRow1;
	private Button mButtonOk;
	private Button mButtonCancel;
	private WheelView mWheel1;
	private WheelView mWheel2;
	private WheelView mWheel3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configdialogtimepicker);
		
		mTimePickerType = getIntent().getIntExtra(EXTRA_TIME_PICKER_TYPE, 0);
		mTimePickerValue = getIntent().getIntExtra(EXTRA_TIME_PICKER_VALUE, 0);
		
		getControlElements();
		
		switch (mTimePickerType) {
		case EXTRA_TIME_PICKER_TYPE_DURATION : createDuration(); break;
		case EXTRA_TIME_PICKER_TYPE_TIME : createTime(); break;
		case EXTRA_TIME_PICKER_TYPE_CORRECTION : createCorrection(); break;
		// finish() does not return here, so the listeners below are still attached.
		default: setResult(RESULT_CANCELED); finish();
		}

		setControlListener();
	}

	private void getControlElements() {
		mRow1 = (TableRow) findViewById(R.id.tableRow1);	
		mButtonOk = (Button) findViewById(R.id.button_ok);	
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		
		mWheel1 = (WheelView) findViewById(R.id.wheel1);
        mWheel2 = (WheelView) findViewById(R.id.wheel2);
        mWheel3 = (WheelView) findViewById(R.id.wheel3);
	}

	private void createDuration() {
		// Splits seconds into the minutes and seconds wheels, each 0 to 59; e.g. 125 gives minutes
		// 2 and seconds 5.
		int mMinutes = mTimePickerValue/60;
		int mSeconds = mTimePickerValue-mMinutes*60;
		
		setTitle(R.string.dialog_duration);
		
		mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
		mWheel1.setCyclic(true);
		mWheel1.setCurrentItem(mMinutes);
		mWheel2.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
		mWheel2.setCyclic(true);
		mWheel2.setCurrentItem(mSeconds);
		
		mWheel3.setVisibility(View.GONE);
	}
	
	private void createTime() {
		setTitle(R.string.dialog_scheduler);
		
		mRow1.setVisibility(View.GONE);
		
        int mHours = 0;
        int mMinutes = 0;
		boolean isPm = false;

        if (DateFormat.is24HourFormat(mContext)) {
        	mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_HOUR_24_START, TIME_HOUR_24_END, "%02d"));
    		// The 24-hour adapter starts at 0, so the hour is itself the wheel index; e.g. 810
    		// gives hour 13 and minute 30.
    		mHours = mTimePickerValue/60;
    		mMinutes = mTimePickerValue-mHours*60;
    		
    		mWheel3.setVisibility(View.GONE);
        } else {
    		mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_HOUR_12_START, TIME_HOUR_12_END, "%02d"));
    		// Maps minutes since midnight to a 12-hour wheel index. For 810, the hour is 13 and
    		// PM, the minute 30, then the hour becomes 1 and the index 0 because the adapter
    		// starts at 1. For 0, the hour is 12 AM at index 11; for 720, it is 12 PM at index 11.
    		mHours = mTimePickerValue/60;
    		isPm = (mHours >= 12);
    		mMinutes = mTimePickerValue-mHours*60;		
    		mHours = (mHours > 12) ? mHours-12 : mHours;
    		mHours = (mHours == 0) ? 12 : mHours;
    		mHours--;
    	
    		// Index 0 is AM and index 1 is PM; the OK handler relies on this order.
    		String[] AM_PM = {TIME_AM, TIME_PM};
    		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, AM_PM);
    		mWheel3.setViewAdapter(ampmAdapter);
    		if (!isPm) {
        		mWheel3.setCurrentItem(0);
    		} else {
    			mWheel3.setCurrentItem(1);
    		}
        }
        
        mWheel2.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
        mWheel1.setCyclic(true);
        mWheel2.setCyclic(true);
		mWheel1.setCurrentItem(mHours);
		mWheel2.setCurrentItem(mMinutes);
	}
	
	private void createCorrection() {
		setTitle(R.string.dialog_correction);
		
		mRow1.setVisibility(View.GONE);

		mWheel1.setViewAdapter(new NumericWheelAdapter(this, CORRECTION_HOUR_START, CORRECTION_HOUR_END, "%02d"));
		
		// The minute wheel offers only quarter hours, so its index is the minutes divided by 15.
		String[] Minutes = {String.format("%02d", CORRECTION_MIN_00), String.format("%02d", CORRECTION_MIN_15), String.format("%02d", CORRECTION_MIN_30), String.format("%02d", CORRECTION_MIN_45)};
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, Minutes);
		mWheel2.setViewAdapter(minAdapter);
		
		// Index 0 is plus and index 1 is minus, which is the order the OK handler reads.
		String[] PlusMinus = {CORRECTION_PLUS, CORRECTION_MINUS};
		ArrayWheelAdapter<String> plusMinusAdapter = new ArrayWheelAdapter<String>(this, PlusMinus);
		mWheel3.setViewAdapter(plusMinusAdapter);

		boolean isMinus = false;
		// Works on the absolute value so the split below stays non-negative; e.g. -90 becomes 90
		// with the minus sign set.
		if (mTimePickerValue < 0) {
			mTimePickerValue *=-1;
			isMinus = true;
		}
		
		int mHours = mTimePickerValue / 60;
		// Leftover minutes become a quarter index, rounded down. 90 gives hour 1 and index 2 (30).
		// 100 also gives index 2, so off-quarter values snap to the lower quarter.
		int mMinutes = (mTimePickerValue-(mHours*60))/15;

		mWheel1.setCyclic(true);
		mWheel2.setCyclic(true);
		mWheel3.setCyclic(false);
		mWheel1.setCurrentItem(mHours);
		mWheel2.setCurrentItem(mMinutes);
		if (!isMinus){
			mWheel3.setCurrentItem(0);
		}
		else{
			mWheel3.setCurrentItem(1);
		}
	}
	
	private void setControlListener() {
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		switch (mTimePickerType) {
	    		case EXTRA_TIME_PICKER_TYPE_DURATION : 
	    			// The inverse of createDuration: the minutes wheel times 60 plus the seconds
	    			// wheel.
	    			mTimePickerValue = mWheel1.getCurrentItem() * 60 + mWheel2.getCurrentItem();
	    			break;
	    		case EXTRA_TIME_PICKER_TYPE_TIME : 
	                // Re-checks the system format so the reading matches the wheels that
	                // createTime built.
	                if (DateFormat.is24HourFormat(mContext)) {
	            		mTimePickerValue = mWheel1.getCurrentItem() * 60 + mWheel2.getCurrentItem();
	                } else {
	                	// Wheel3 index 0 is AM. Index 11 shows 12, which is hour 0 in AM; any
	                	// other index is hour index+1. PM adds 720; e.g. PM, index 0 and minute 30
	                	// give 720 + 60 + 30 = 810.
	                	if (mWheel3.getCurrentItem() == 0) {
	                		if (mWheel1.getCurrentItem() == 11) {
	                			mTimePickerValue = mWheel2.getCurrentItem();
	                		} else {
	                			mTimePickerValue = (mWheel1.getCurrentItem() + 1) * 60 + mWheel2.getCurrentItem();	                			
	                		}
	                	} else {
	                		if (mWheel1.getCurrentItem() == 11) {
	                			mTimePickerValue = 720 + mWheel2.getCurrentItem();	                			
	                		} else {
	                			mTimePickerValue = 720 + (mWheel1.getCurrentItem() + 1) * 60 + mWheel2.getCurrentItem();	                			
	                		}
	                	}
	                }
	    			break;
	    		case EXTRA_TIME_PICKER_TYPE_CORRECTION :
	    			// Hours times 60 plus the quarter index times 15, negated when the sign wheel
	    			// shows minus; e.g. hour 1, index 2 and minus give -90.
	    			mTimePickerValue = mWheel1.getCurrentItem() * 60 + mWheel2.getCurrentItem()*15;
	    			if (mWheel3.getCurrentItem() == 1) {
	    				mTimePickerValue = mTimePickerValue*-1;
	    			}
	    			break;
	    		// Any other mode returns the incoming value unchanged.
	    		default:
	    		}
	    		
    			Intent resultIntent = new Intent();
    			resultIntent.putExtra(EXTRA_TIME_PICKER_VALUE, mTimePickerValue);
    			setResult(RESULT_OK, resultIntent);
    			finish();
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			setResult(RESULT_CANCELED);
    			finish();
			}
		});
	}
}

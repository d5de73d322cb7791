/*
 * Wheel-based picker activity that edits one integer, passed in and returned through
 * EXTRA_TIME_PICKER_VALUE. EXTRA_TIME_PICKER_TYPE selects the mode: a duration in seconds, a time
 * of day in minutes since midnight, or a signed correction in minutes. onCreate reads both extras,
 * looks up the views, lets the mode's create method turn the value into wheel positions, and then
 * wires the buttons. The OK handler turns the wheel positions back into the same unit and returns
 * RESULT_OK with the value; Cancel returns RESULT_CANCELED with no data. mTimePickerType and
 * mTimePickerValue are shared between setup and the OK handler.
 */
package de.melravo.android.firealert2.export;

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

public class ExportDialog extends Activity
{
	public static final String ACTION_TIME_PICKER = "de.melravo.android.firealert2.ConfigDialogTimePicker";
	
	public static final String EXTRA_TIME_PICKER_TYPE = "de.melravo.android.firealert2.extra.TIME_PICKER_TYPE";
	public static final int EXTRA_TIME_PICKER_TYPE_DURATION = 1;
	public static final int EXTRA_TIME_PICKER_TYPE_TIME = 2;
	public static final int EXTRA_TIME_PICKER_TYPE_CORRECTION = 3;
	
	public static final String EXTRA_TIME_PICKER_VALUE = "de.melravo.android.firealert2.extra.TIME_PICKER_VALUE";
	
	/**
	 * Minute and second wheels run 0 to 59, so a wheel index equals the value shown.
	 */
	private static final int TIME_MIN_SEC_START = 0;
	private static final int TIME_MIN_SEC_END = 59;
	
	private static final int TIME_HOUR_24_START = 0;
	private static final int TIME_HOUR_24_END = 23;
	
	/**
	 * The 12-hour wheel starts at 1, so index 0 shows "01" and index 11 shows "12".
	 */
	private static final int TIME_HOUR_12_START = 1;
	private static final int TIME_HOUR_12_END = 12;
	
	private static final String TIME_AM = "AM";
	private static final String TIME_PM = "PM";
	
	private static final int CORRECTION_MIN_00 = 0;
	private static final int CORRECTION_MIN_15 = 15;
	private static final int CORRECTION_MIN_30 = 30;
	private static final int CORRECTION_MIN_45 = 45;
	private static final int CORRECTION_HOUR_START = 0;
	private static final int CORRECTION_HOUR_END = 12;
	
	private static final String CORRECTION_PLUS = "+";
	private static final String CORRECTION_MINUS = "-";
	
	private final Context mContext = this;
	
	private int mTimePickerType;
	/**
	 * Holds the incoming value during setup and the outgoing value after OK, in the unit of the
	 * current mode.
	 */
	private int mTimePickerValue;
	
	private TableRow mRow1;

	// gui elements
	private Button mButtonOk;
	private Button mButtonCancel;
	private WheelView mWheel1;
	private WheelView mWheel2;
	private WheelView mWheel3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configdialogtimepicker);
		
		// get intent extras
		mTimePickerType = getIntent().getIntExtra(EXTRA_TIME_PICKER_TYPE, 0);
		mTimePickerValue = getIntent().getIntExtra(EXTRA_TIME_PICKER_VALUE, 0);
		
		// get control elements
		getControlElements();
		
		// A missing type extra reads as 0 and lands in default, which ends the dialog as
		// cancelled.
		switch(mTimePickerType)
		{
			case EXTRA_TIME_PICKER_TYPE_DURATION:
				createDuration();
				break;
				
			case EXTRA_TIME_PICKER_TYPE_TIME:
				createTime();
				break;
				
			case EXTRA_TIME_PICKER_TYPE_CORRECTION:
				createCorrection();
				break;
				
			default:
				setResult(RESULT_CANCELED);
				finish();
		}
		
		setControlListener();
	}
	
	private void getControlElements()
	{
		mRow1 = (TableRow) findViewById(R.id.tableRow1);
		
		mButtonOk = (Button) findViewById(R.id.button_ok);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		
		mWheel1 = (WheelView) findViewById(R.id.wheel1);
		mWheel2 = (WheelView) findViewById(R.id.wheel2);
		mWheel3 = (WheelView) findViewById(R.id.wheel3);
	}
	
	private void createDuration()
	{
		// Splits seconds into minutes and seconds; for example, 125 gives minutes 2 and seconds 5.
		int mMinutes = mTimePickerValue / 60;
		int mSeconds = mTimePickerValue - (60 * mMinutes);
		
		// set title
		setTitle(R.string.dialog_duration);
		
		// set minutes
		mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
		mWheel1.setCyclic(true);
		mWheel1.setCurrentItem(mMinutes);
		
		// set seconds
		mWheel2.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
		mWheel2.setCyclic(true);
		mWheel2.setCurrentItem(mSeconds);
		
		// third wheel not needed
		mWheel3.setVisibility(View.GONE);
	}
	
	/**
	 * In 24-hour mode 870 becomes hour index 14 and minute 30. In 12-hour mode 870 gives hours 14,
	 * which sets PM, becomes 2 and then index 1 ("02"); 720 stays 12 with PM and lands on index 11
	 * ("12"); 0 becomes 12 with AM, also index 11.
	 */
	private void createTime()
	{
		int mHours;
		int mMinutes;
		
		// set title
		setTitle(R.string.dialog_scheduler);
		
		// hide first row
		mRow1.setVisibility(View.GONE);
		
		if(DateFormat.is24HourFormat(mContext))
		{
			mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_HOUR_24_START, TIME_HOUR_24_END, "%02d"));
			mHours = mTimePickerValue / 60;
			mMinutes = mTimePickerValue - (60 * mHours);
			
			// no am/pm wheel needed
			mWheel3.setVisibility(View.GONE); 
		}
		
		else
		{
			mWheel1.setViewAdapter(new NumericWheelAdapter(this, TIME_HOUR_12_START, TIME_HOUR_12_END, "%02d"));
			boolean isPm = false;
			
			mHours = mTimePickerValue / 60;
			
			// PM is decided before hours is reduced below 12, so 720 (noon) still counts as PM.
			if(mHours >= 12)
				isPm = true;
			
			mMinutes = mTimePickerValue - (60 * mHours);
			
			if(mHours > 12)	// PM
				mHours -= 12;
			
			if(mHours == 0)	// AM
				mHours = 12;
			
			mHours--; // adjustment because wheel view counts from 0  -> 0-11 instead of we need 1-12
			
			// set AM/PM axis
			ArrayWheelAdapter<String> mAmPmAdapter = new ArrayWheelAdapter<String>(this, new String[] {TIME_AM, TIME_PM});
			mWheel3.setViewAdapter(mAmPmAdapter);
			
			// set AM/PM
			if(!isPm)
				mWheel3.setCurrentItem(0);
			
			else
				mWheel3.setCurrentItem(1);
		}
		
		// set minutes
		mWheel2.setViewAdapter(new NumericWheelAdapter(this, TIME_MIN_SEC_START, TIME_MIN_SEC_END, "%02d"));
		
		mWheel1.setCyclic(true);
		mWheel2.setCyclic(true);
		
		mWheel1.setCurrentItem(mHours);
		mWheel2.setCurrentItem(mMinutes);
	}
	
	/**
	 * For example, -135 sets the sign wheel to "-", makes hours 2 and leftover 15 minutes, giving
	 * index 1 ("15"). Leftover minutes are truncated to a 15-minute step, so 140 also lands on
	 * "15".
	 */
	private void createCorrection()
	{
		// set title
		setTitle(R.string.dialog_correction);
		
		// hide first row
		mRow1.setVisibility(View.GONE);
		
		// set hours
		mWheel1.setViewAdapter(new NumericWheelAdapter(this, CORRECTION_HOUR_START, CORRECTION_HOUR_END, "%02d"));
		
		// set minutes
		ArrayWheelAdapter<String> mAdapterMinutes = new ArrayWheelAdapter<String>(this, new String[] {String.format("%02d", CORRECTION_MIN_00), String.format("%02d", CORRECTION_MIN_15), String.format("%02d", CORRECTION_MIN_30), String.format("%02d", CORRECTION_MIN_45)});
		mWheel2.setViewAdapter(mAdapterMinutes);
		
		// set plus/minus axis
		ArrayWheelAdapter<String> mAdapterPlusMinus = new ArrayWheelAdapter<String> (this, new String[] {CORRECTION_PLUS, CORRECTION_MINUS});
		mWheel3.setViewAdapter(mAdapterPlusMinus);
		
		int mHours;
		int mMinutes;
		boolean isMinus = false;
		
		// set plus or minus
		if(mTimePickerValue < 0)
		{
			isMinus = true;
			// Overwrites the shared value with its absolute value; the OK handler recomputes it
			// from the wheels for this mode.
			mTimePickerValue = mTimePickerValue * -1;
		}		

		mHours = mTimePickerValue / 60;
		mMinutes = (mTimePickerValue - (mHours * 60)) / 15;
		
		mWheel1.setCyclic(true);
		mWheel2.setCyclic(true);
		// The sign wheel has only two entries and does not wrap.
		mWheel3.setCyclic(false);
		
		// set hours
		mWheel1.setCurrentItem(mHours);
		
		// set minutes
		mWheel2.setCurrentItem(mMinutes);
		
		if(!isMinus)
			mWheel3.setCurrentItem(0);
		
		else
			mWheel3.setCurrentItem(1);
	}
	
	private void setControlListener()
	{
		mButtonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch(mTimePickerType)
				{
					case EXTRA_TIME_PICKER_TYPE_DURATION:
						// Reverses createDuration: minutes index times 60 plus seconds index.
						mTimePickerValue = (mWheel1.getCurrentItem() * 60) + mWheel2.getCurrentItem();
						break;
						
					case EXTRA_TIME_PICKER_TYPE_TIME:
						if(DateFormat.is24HourFormat(mContext))
							mTimePickerValue = (mWheel1.getCurrentItem() * 60) + mWheel2.getCurrentItem();
						
						else
						{
							// Reverses the 12-hour mapping. Under AM, index 11 ("12") gives 0 plus
							// minutes and index k gives (k+1)*60. Under PM, index 11 gives 720
							// plus minutes, and index 1 ("02") gives 720+120 = 840 plus minutes.
							if (mWheel3.getCurrentItem() == 0)	// AM
							{
								if (mWheel1.getCurrentItem() == 11)	// 12 AM == 0 AM
									mTimePickerValue = mWheel2.getCurrentItem();
								
								else
									mTimePickerValue = ((1 + mWheel1.getCurrentItem()) * 60) + mWheel2.getCurrentItem();
							}
							
							else
							{
								if (mWheel1.getCurrentItem() == 11)	// 12 PM
									mTimePickerValue = (12 * 60) + mWheel2.getCurrentItem();
								
								else
									mTimePickerValue = ((12 * 60) + ((1 + mWheel1.getCurrentItem()) * 60)) + mWheel2.getCurrentItem();
							}
						}
						
						break;
						
					case EXTRA_TIME_PICKER_TYPE_CORRECTION:
						// Each minute index stands for 15 minutes; for example, hours 2, minute
						// index 1 and sign index 1 give -(120+15) = -135.
						mTimePickerValue = (mWheel1.getCurrentItem() * 60) + (mWheel2.getCurrentItem() * 15);
						
						if(mWheel3.getCurrentItem() == 1)
							mTimePickerValue = mTimePickerValue * -1;
						
						break;
						
					// For any other type the value is returned as it came in.
					default:
						break;
				}
				
				// The result goes back under the same key used for the input value.
				Intent resultIntent = new Intent();
				resultIntent.putExtra(EXTRA_TIME_PICKER_VALUE, mTimePickerValue);
				
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		
		mButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}

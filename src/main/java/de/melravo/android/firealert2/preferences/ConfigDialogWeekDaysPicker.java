/*
 * Lets the user check weekdays, Sunday first, in a list and returns them as a boolean array under
 * EXTRA_WEEKDAYS_PICKER_VALUE. The Weekday array is the model. The list adapter, the row and check
 * box listeners and the OK handler all read or change those same objects. The array survives
 * configuration changes through onRetainNonConfigurationInstance, so edits in progress are kept.
 * checkSettings runs after every change and keeps OK enabled only while at least one day is
 * checked.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigDialogWeekDaysPicker extends Activity {
	
	public static final String ACTION_WEEKDAYS_PICKER = "de.melravo.android.firealert2.ConfigDialogWeekDaysPicker";
	public static final String EXTRA_WEEKDAYS_PICKER_VALUE  = "de.melravo.android.firealert2.extra.WEEKDAYS_VALUE";

	/**
	 * Replaced in onCreate by a seven-entry copy of the intent array; the OK handler writes the
	 * result into it.
	 */
	private boolean[] mWeekdayValue = new boolean[7];
	private ArrayAdapter<Weekday> listAdapter;
	
	private final Context mContext = this;
	
	private Button mButtonOk;
	private Button mButtonCancel;
	private ListView mainListView = null;
	private Weekday[] weekdays = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configdialogweekdayspicker);
				
		mainListView = (ListView) findViewById(R.id.listViewWeekdays);

		// Returns the array kept by onRetainNonConfigurationInstance, or null on a first launch,
		// when fresh unchecked days are built.
		weekdays = (Weekday[]) getLastNonConfigurationInstance();
		if (weekdays == null) {
			weekdays = new Weekday[] {
				new Weekday(getString(R.string.sunday)),
				new Weekday(getString(R.string.monday)),
				new Weekday(getString(R.string.tuesday)),
				new Weekday(getString(R.string.wednesday)),
				new Weekday(getString(R.string.thursday)),
				new Weekday(getString(R.string.friday)),
				new Weekday(getString(R.string.saturday))				
			};
		}
		
		// The list is new, but it holds the same Weekday objects, so changes made through the
		// adapter reach the weekdays array.
		ArrayList<Weekday> weekdayList = new ArrayList<Weekday>();
		weekdayList.addAll(Arrays.asList(weekdays));
		listAdapter = new WeekdayArrayAdapter(mContext, weekdayList);
		mainListView.setAdapter(listAdapter);
		
		setTitle(R.string.trigger_scheduler_weekdays);
		getControlElements();
		
		// Expects the extra to be a boolean array in the same Sunday-first order as weekdays, with
		// at most seven entries; missing days count as unchecked. Days retained over a
		// configuration change keep their edits.
		mWeekdayValue = Arrays.copyOf(getIntent().getBooleanArrayExtra(EXTRA_WEEKDAYS_PICKER_VALUE), weekdays.length);
		if (getLastNonConfigurationInstance() == null) {
			for(int i = 0; i < mWeekdayValue.length; i++){
				weekdays[i].setChecked(mWeekdayValue[i]);
			}
		}
		// Needs mButtonOk, so it must run after getControlElements.
		checkSettings();
			
		
		setControlListener();
	}

	private void getControlElements() {
		mButtonOk = (Button) findViewById(R.id.button_ok);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
	}	
	private void setControlListener() {
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// Toggles the model and mirrors it on the visible check box found through the view
				// holder that getView stored as the row's tag.
				Weekday weekday = listAdapter.getItem(position);
			    weekday.toggleChecked();
			    WeekdayViewHolder viewHolder = (WeekdayViewHolder) item.getTag();
			    viewHolder.getCheckBox().setChecked(weekday.isChecked());
			    checkSettings();
			  }
			});
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the model back into the seven-day array read from the intent before
				// returning it.
				for(int i = 0; i < weekdays.length; i++){
					mWeekdayValue[i] = weekdays[i].isChecked();
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra(EXTRA_WEEKDAYS_PICKER_VALUE, mWeekdayValue);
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
	@Override
	public Object onRetainNonConfigurationInstance() {
		return weekdays;
	}
	
	/**
	 * Enables OK at the first checked day and stops. Each unchecked day before it disables OK, so
	 * with none checked OK ends disabled. With only Tuesday checked, Sunday and Monday disable it
	 * and Tuesday enables it.
	 */
	public void checkSettings(){
		for(int i = 0; i < weekdays.length;i++)
		{
			if(weekdays[i].isChecked()){
				mButtonOk.setEnabled(true);
				break;
			} else
				mButtonOk.setEnabled(false);
		}
	}
	
	/**
	 * Display name and checked state of one row; toString gives the name.
	 */
	private static class Weekday {
		private String name = "";
		private boolean checked = false;

		public Weekday(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public String toString() {
			return name;
		}
		
		public void toggleChecked() {
			checked = !checked;
		}
	}
	
	/**
	 * Reuses row views; each recycled row keeps a WeekdayViewHolder in its tag, so the children
	 * are found only once.
	 */
	private class WeekdayArrayAdapter extends ArrayAdapter<Weekday> {

		private LayoutInflater inflater;
		
		public WeekdayArrayAdapter(Context context, List<Weekday> weekdayList) {
			super(context, R.layout.configdialogweekdayspicker_row, R.id.rowTextView, weekdayList);
			// Cache the LayoutInflater to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Weekday to display
			Weekday weekday = getItem(position); 

			CheckBox checkBox;
			TextView textView;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.configdialogweekdayspicker_row, null);
								
				// Find the child views.
				textView = (TextView) convertView.findViewById(R.id.rowTextView);
				checkBox = (CheckBox) convertView.findViewById(R.id.rowCheckBox);
				convertView.setTag(new WeekdayViewHolder(textView, checkBox));
				
				// Keep the weekday in sync when the check box is clicked.
				checkBox.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// The tag is reset on every getView, so this listener, created once per
						// inflated row, acts on the day the row shows now.
						Weekday weekday = (Weekday) cb.getTag();
						weekday.setChecked(cb.isChecked());
						checkSettings();
					}
				});
			}
			else {
				WeekdayViewHolder viewHolder = (WeekdayViewHolder)convertView.getTag();
				checkBox = viewHolder.getCheckBox();
				textView = viewHolder.getTextView();
			}
			
			// Tag the CheckBox with the weekday it is displaying, so that we can
			// access the weekday in onClick() when the CheckBox is clicked.
			checkBox.setTag(weekday); 

			// Display weekday data
			checkBox.setChecked(weekday.isChecked());
			textView.setText(weekday.getName());
			
			return convertView;
		}
		
	}

	/**
	 * Holds a row's check box and label so recycled rows skip findViewById.
	 */
	private static class WeekdayViewHolder {
		private CheckBox checkBox;
		private TextView textView;
		
		public WeekdayViewHolder(TextView textView, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.textView = textView;
		}
		
		public CheckBox getCheckBox() {
			return checkBox;
		}
		
		public TextView getTextView() {
			return textView;
		}
	}
}

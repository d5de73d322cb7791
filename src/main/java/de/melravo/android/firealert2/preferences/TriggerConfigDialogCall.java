/*
 * Android dialog activity that creates or edits a call trigger's configuration. onCreate reads an
 * optional CallConfigurationVO from the launching intent and fills the widgets from it, or from
 * defaults when it is absent. Edits are held in the widgets and in a few fields: a picked contact
 * URI, the ringtone URI, the two scheduler times, the weekday flags and the two spinner values.
 * Picker results come back through onActivityResult, and Save and Test both build a fresh config
 * from that state through getConfig. Save is only enabled while both the name and the sender are
 * non-blank, and the flashlight controls stay disabled until an async availability check answers.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.utils.CheckFlashlightAvailable;
import de.melravo.android.firealert2.utils.CheckFlashlightAvailable.CheckFlashlightCompleteListener;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Utils;

import java.util.Arrays;

public class TriggerConfigDialogCall extends TriggerConfigDialog implements TextWatcher, OnClickListener, OnItemSelectedListener, CheckFlashlightCompleteListener<Boolean>
{
	/**
	 * Trigger being edited, or null when adding a new one; getConfig copies only its TRIGGER_ID
	 * into the result.
	 */
	CallConfigurationVO mConfig;

	private Context mContext;

	private TextView mTitle;
	private Button mButtonSave;
	private Button mButtonTest;
	private Button mButtonCancel;
	private EditText mInputName;
	private CheckBox mCheckBoxStatus;
	private CheckBox mCheckBoxLog;
	private CheckBox mCheckBoxWildcard;
	private EditText mInputSender;
	private ImageButton mButtonContactSender;
	/**
	 * Contact URI picked for the sender. While non-null it is saved instead of the typed sender
	 * text, and CustomTextWatcher clears it once the text stops matching the contact's display
	 * name.
	 */
	protected Uri mHiddenInputSender;
	private TextView mTextColor;
	private SeekBar mSeekBarRedColor;
	private SeekBar mSeekBarGreenColor;
	private SeekBar mSeekBarBlueColor;
	private TextView mPreviewColor;
	private Button mButtonRingtone;
	/**
	 * Stays null unless loadValues, setDefaultValues or the ringtone picker result sets it;
	 * setTriggerSound receives it as is.
	 */
	private Uri mRingtone = null;
	private CheckBox mCheckBoxDeviceSettings;
	private TextView mTextVolume;
	private SeekBar mSeekBarVolume;
	private CheckBox mCheckBoxSilentMode;
	private CustomSpinnerTriggerVibration mSpinnerVibration;
	/**
	 * Cached string value of the selected vibration item; onItemSelected keeps it current and
	 * getConfig stores it.
	 */
	private String mVibration;
	private CheckBox mCheckBoxNotificationBar;
	private CheckBox mCheckBoxScreenOn;
	private CheckBox mCheckBoxScreenDim;
	private TextView mTextFlashlight;
	private CustomSpinnerTriggerFlashlight mSpinnerFlashlight;
	/**
	 * Cached string value of the selected flashlight item, kept the same way as mVibration.
	 */
	private String mFlashlight;
	private Button mButtonTimeFrom;
	private Button mButtonTimeTo;
	private Button mButtonWeekDays;
	/**
	 * Scheduler times start at the int default 0 for a new trigger and change only via loadValues
	 * or the time picker results.
	 */
	private int mSchedulerFrom;
	private int mSchedulerTo;
	/**
	 * One flag per weekday, seven entries; a new trigger gets all true, while loading or the
	 * weekday picker replaces the whole array.
	 */
	private boolean[] mSchedulerWeekDays = new boolean[7];
	
    /**
     * A single listener serves all four seek bars and tells them apart by identity, so a new bar
     * must be added to the checks in onProgressChanged.
     */
    private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // EMPTY
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // EMPTY
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// Any colour bar change redraws both the preview swatch and the RGB label text.
        	if (seekBar == mSeekBarRedColor || seekBar == mSeekBarGreenColor || seekBar == mSeekBarBlueColor) {
                updateColor();
                updateColorText();
        	} else if (seekBar == mSeekBarVolume) {
        		// The volume label uses the progress value passed in, shown as a percentage.
        		updateVolumeText(progress);
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Layout setup depends on this order: no-title must be requested before setContentView,
		// and widgets are looked up only after the layout is set.
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.triggerconfigdialog_call);

		getControlElements();
		setHintsToFields();

		// A missing extra yields null, which switches the dialog into add mode with defaults.
		mConfig = (CallConfigurationVO) getIntent().getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION);
		if (mConfig != null)
		{
			mTitle.setText(R.string.trigger_dialog_title_call_edit);
			loadValues();
		}
		else
		{
			mTitle.setText(R.string.trigger_dialog_title_call_add);
			setDefaultValues();
		}
		// Listeners are attached after the values are filled, so the bar and text updates caused
		// by loading run no callbacks; the explicit update calls below bring the labels,
		// enablement and Save state into line afterwards.
		setControlListener();

		TabHost tabs = (TabHost) findViewById(R.id.TabHost01);
        tabs.setup();
        tabs.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        
        setupTab(new TextView(this), tabs, "Tab 1", R.drawable.ic_tab_general, R.id.view_tab_01);
        setupTab(new TextView(this), tabs, "Tab 2", R.drawable.ic_tab_sound, R.id.view_tab_02);
        setupTab(new TextView(this), tabs, "Tab 3", R.drawable.ic_tab_display, R.id.view_tab_03);
        setupTab(new TextView(this), tabs, "Tab 4", R.drawable.ic_tab_clock, R.id.view_tab_04);

		// Reads the spinners' current selection into the cached strings, because getConfig would
		// otherwise use null if onItemSelected never fired.
		initSpinnerValues();
		updateCheckBoxes();
		updateVolumeText(mSeekBarVolume.getProgress());
		updateColorText();
		updateColor();
		validate();
	}

	private void getControlElements()
	{
		mTitle = (TextView) findViewById(R.id.title);
		mButtonSave = (Button) findViewById(R.id.button_save);
		mButtonTest = (Button) findViewById(R.id.button_test);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mInputName = (EditText) findViewById(R.id.trigger_name);
		mCheckBoxStatus = (CheckBox) findViewById(R.id.status);
		mCheckBoxLog = (CheckBox) findViewById(R.id.log);
		mCheckBoxWildcard = (CheckBox) findViewById(R.id.wildcard);
		mInputSender = (EditText) findViewById(R.id.trigger_sender);
		mButtonContactSender = (ImageButton) findViewById(R.id.contact_button_sender);
		mTextColor = (TextView) findViewById(R.id.trigger_color);
		mSeekBarRedColor = (SeekBar) findViewById(R.id.ColorR);
		mSeekBarGreenColor = (SeekBar) findViewById(R.id.ColorG);
		mSeekBarBlueColor = (SeekBar) findViewById(R.id.ColorB);
		mPreviewColor = (TextView) findViewById(R.id.color_preview);
		mButtonRingtone = (Button) findViewById(R.id.triggerringtones);
		mCheckBoxDeviceSettings = (CheckBox) findViewById(R.id.device_settings);
		mTextVolume = (TextView) findViewById(R.id.trigger_volume);
		mSeekBarVolume = (SeekBar) findViewById(R.id.volumebar);
		mCheckBoxSilentMode = (CheckBox) findViewById(R.id.sound_in_silent_mode);
		mSpinnerVibration = (CustomSpinnerTriggerVibration) findViewById(R.id.triggervibration);
		mCheckBoxNotificationBar = (CheckBox) findViewById(R.id.notificationbar);
		mCheckBoxScreenOn = (CheckBox) findViewById(R.id.screen);
		mCheckBoxScreenDim = (CheckBox) findViewById(R.id.dimm_screen);
		mTextFlashlight = (TextView) findViewById(R.id.triggerflashlighttext);
		mSpinnerFlashlight = (CustomSpinnerTriggerFlashlight) findViewById(R.id.flashlight);
		// Flashlight controls start disabled; onCheckFlashlightComplete enables them if the
		// background check reports a flashlight.
		mTextFlashlight.setEnabled(false);
		mSpinnerFlashlight.setEnabled(false);
		new CheckFlashlightAvailable(mContext, this).execute();
		mButtonTimeFrom = (Button) findViewById(R.id.triggerschedulerfrom);
		mButtonTimeTo = (Button) findViewById(R.id.triggerschedulerto);
		mButtonWeekDays = (Button) findViewById(R.id.triggerschedulerweekdays);
	}

	private void setHintsToFields()
	{
		mInputName.setHint(R.string.trigger_hint_name);
		mInputSender.setHint(R.string.trigger_hint_sender_call);
		// Phone input type matches a call trigger, whose sender is a number or a contact.
		mInputSender.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void setControlListener()
	{
		mButtonSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent resultIntent = new Intent();
				// Save returns the config built from the current widget state to the caller as
				// RESULT_OK and then closes.
				resultIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, getConfig());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		mButtonTest.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Test runs the alert with the unsaved current settings and leaves the dialog
				// open.
				testAlert(mContext, getConfig());
			}
		});

		mButtonCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The wildcard, device-settings and screen-on checkboxes share this activity's onClick,
		// which recomputes every dependent control state.
		mCheckBoxWildcard.setOnClickListener(this);

		mInputName.addTextChangedListener(this);

		// The sender field gets its own watcher so that editing it can drop a picked contact URI
		// before validating.
		mInputSender.addTextChangedListener(new CustomTextWatcher(mInputSender));

		mButtonContactSender.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The request code lets onActivityResult route the picked contact to the sender
				// field.
				pickContact(FIREALERT2_CONTACT_BUTTON_SENDER);
			}
		});

		mSeekBarRedColor.setOnSeekBarChangeListener(seekBarChangeListener);

		mSeekBarGreenColor.setOnSeekBarChangeListener(seekBarChangeListener);

		mSeekBarBlueColor.setOnSeekBarChangeListener(seekBarChangeListener);

		mButtonRingtone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startRingtonePicker(mRingtone);
			}
		});

		mCheckBoxDeviceSettings.setOnClickListener(this);

		mSeekBarVolume.setOnSeekBarChangeListener(seekBarChangeListener);

		mSpinnerVibration.setOnItemSelectedListener(this);

		mCheckBoxScreenOn.setOnClickListener(this);

		mSpinnerFlashlight.setOnItemSelectedListener(this);

		mButtonTimeFrom.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startTimePicker(FIREALERT2_BUTTON_TIME_FROM, mSchedulerFrom);
			}
		});

		mButtonTimeTo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startTimePicker(FIREALERT2_BUTTON_TIME_TO, mSchedulerTo);
			}
		});

		mButtonWeekDays.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startWeekDaysPicker(mSchedulerWeekDays);
			}
		});
	}

	private void initSpinnerValues()
	{
		// The casts assume each spinner's adapter holds CustomSpinnerElement items with a
		// selection already present.
		mVibration = ((CustomSpinnerElement) mSpinnerVibration.getSelectedItem()).getStringValue();
		mFlashlight = ((CustomSpinnerElement) mSpinnerFlashlight.getSelectedItem()).getStringValue();
	}

	private void loadValues()
	{
		mInputName.setText(mConfig.TRIGGER_NAME);
		mCheckBoxStatus.setChecked(mConfig.TRIGGER_STATUS);
		mCheckBoxLog.setChecked(mConfig.TRIGGER_LOG);
		mCheckBoxWildcard.setChecked(mConfig.TRIGGER_WILDCARD);
		// A stored sender with the contact URI prefix is shown as the contact's resolved name
		// while the URI is kept aside. Any other value is shown as typed and clears the hidden
		// URI.
		if (mConfig.TRIGGER_SENDER.startsWith(FIREALERT2_CONTACT_URI_PREFIX))
		{
			// The text is set before the hidden URI, which is harmless here because the sender
			// watcher is not attached until setControlListener runs.
			mInputSender.setText(ContactServices.getNameWithNumberOrEmail(getContentResolver(), Uri.parse(mConfig.TRIGGER_SENDER)));
			mHiddenInputSender = Uri.parse(mConfig.TRIGGER_SENDER);
		}
		else
		{
			mInputSender.setText(mConfig.TRIGGER_SENDER);
			mHiddenInputSender = null;
		}
		mSeekBarRedColor.setProgress(mConfig.TRIGGER_COLOR_RED);
		mSeekBarGreenColor.setProgress(mConfig.TRIGGER_COLOR_GREEN);
		mSeekBarBlueColor.setProgress(mConfig.TRIGGER_COLOR_BLUE);
		mRingtone = mConfig.getTriggerSoundUri();
		// If no ringtone resolves for the stored URI, the button shows the default sound title
		// instead.
		Ringtone ringtone = RingtoneManager.getRingtone(TriggerConfigDialogCall.this, mRingtone);
		if (ringtone != null)
		{
			mButtonRingtone.setText(ringtone.getTitle(TriggerConfigDialogCall.this));
		}
		else
		{
			mButtonRingtone.setText(getDefaultSoundTitle(mContext));
		}
		mCheckBoxDeviceSettings.setChecked(mConfig.TRIGGER_DEVICE_SETTINGS);
		mSeekBarVolume.setProgress(mConfig.TRIGGER_VOLUME);
		mCheckBoxSilentMode.setChecked(mConfig.TRIGGER_SILENT_MODE);
		setSelection(mSpinnerVibration, mConfig.TRIGGER_VIBRATION);
		mCheckBoxNotificationBar.setChecked(mConfig.TRIGGER_NOTIFICATION_BAR);
		mCheckBoxScreenOn.setChecked(mConfig.TRIGGER_SCREEN_ON);
		mCheckBoxScreenDim.setChecked(mConfig.TRIGGER_SCREEN_DIM);
		setSelection(mSpinnerFlashlight, mConfig.TRIGGER_FLASHLIGHT);
		mSchedulerFrom = mConfig.TRIGGER_SCHEDULER_FROM;
		mButtonTimeFrom.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerFrom));
		mSchedulerTo = mConfig.TRIGGER_SCHEDULER_TO;
		mButtonTimeTo.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerTo));
		// Weekday flags are stored as a string and converted back to the boolean array used by the
		// weekday picker.
		mSchedulerWeekDays = Utils.getBooleanArrayFromString(mConfig.TRIGGER_SCHEDULER_WEEKDAYS);
		mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
	}

	private void setDefaultValues()
	{
		// A new trigger starts from the device's current default ringtone of any type.
		mRingtone = RingtoneManager.getActualDefaultRingtoneUri(TriggerConfigDialogCall.this, RingtoneManager.TYPE_ALL);
		Ringtone ringtone = RingtoneManager.getRingtone(TriggerConfigDialogCall.this, mRingtone);
		if (ringtone != null)
		{
			mButtonRingtone.setText(ringtone.getTitle(TriggerConfigDialogCall.this));
		}
		else
		{
			mButtonRingtone.setText(getDefaultSoundTitle(mContext));
		}
		mButtonTimeFrom.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerFrom));
		mButtonTimeTo.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerTo));
		// A new trigger is active on every weekday.
		Arrays.fill(mSchedulerWeekDays, true);
		mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
	}

	private void validate()
	{
		// Save is enabled only when the name and the sender are both non-blank after trim; for
		// example, a sender of only spaces keeps Save disabled.
		if (mInputName.getText().toString().trim().length() != 0)
		{
			if (mInputSender.getText().toString().trim().length() != 0)
			{
				mButtonSave.setEnabled(true);
			}
			else
			{
				mButtonSave.setEnabled(false);
			}
		}
		else
		{
			mButtonSave.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Attached to the name field only; the sender field validates through CustomTextWatcher.
		validate();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// EMPTY
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// EMPTY
	}

	@Override
	public void onClick(View v)
	{
		// Any of the three shared checkboxes re-runs the whole update rather than just the state
		// of the one clicked.
		updateCheckBoxes();
	}

	private void updateCheckBoxes()
	{
		// Only the hint changes with wildcard mode; the sender text is left alone.
		if (mCheckBoxWildcard.isChecked())
		{
			mInputSender.setHint(R.string.trigger_hint_sender_call_wc);
		}
		else
		{
			mInputSender.setHint(R.string.trigger_hint_sender_call);
		}

		// Using device settings disables the volume controls, but their values are still read and
		// saved by getConfig.
		if (mCheckBoxDeviceSettings.isChecked())
		{
			mTextVolume.setEnabled(false);
			mSeekBarVolume.setEnabled(false);
			mCheckBoxSilentMode.setEnabled(false);
		}
		else
		{
			mTextVolume.setEnabled(true);
			mSeekBarVolume.setEnabled(true);
			mCheckBoxSilentMode.setEnabled(true);
		}

		if (mCheckBoxScreenOn.isChecked())
		{
			mCheckBoxScreenDim.setEnabled(true);
		}
		else
		{
			// Unchecking screen-on also unchecks dim, so a config built afterwards marks dim only
			// together with screen on.
			mCheckBoxScreenDim.setChecked(false);
			mCheckBoxScreenDim.setEnabled(false);
		}
	}

	private void updateVolumeText(int progress)
	{
		String text = mContext.getString(R.string.trigger_volume);
		// For example, progress 40 gives the volume label followed by " ( 40% )".
		text += " ( " + progress + "% )";
		mTextVolume.setText(text);
	}

	private void updateColor()
	{
		// Packs opaque ARGB as 0xFF000000 + R*0x10000 + G*0x100 + B. For example, R=255, G=128,
		// B=0 gives 0xFFFF8000. Channels stay separate only while each bar's progress is at most
		// 255.
		mPreviewColor.setBackgroundColor(0xFF000000 + (mSeekBarRedColor.getProgress() * 0x010000) + (mSeekBarGreenColor.getProgress() * 0x000100) + mSeekBarBlueColor.getProgress());
	}

	private void updateColorText()
	{
		String text = getString(R.string.trigger_color);
		text += " ( ";
		text += getString(R.string.trigger_color_red);
		text += mSeekBarRedColor.getProgress() + " ";
		text += getString(R.string.trigger_color_green);
		text += mSeekBarGreenColor.getProgress() + " ";
		text += getString(R.string.trigger_color_blue);
		text += mSeekBarBlueColor.getProgress() + " )";

		mTextColor.setText(text);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Spinners are told apart by their class, so two spinners of the same custom type would
		// overwrite the same field.
		if (parent instanceof CustomSpinnerTriggerVibration)
		{
			mVibration = ((CustomSpinnerElement) mSpinnerVibration.getItemAtPosition(position)).getStringValue();
		}
		else if (parent instanceof CustomSpinnerTriggerFlashlight)
		{
			mFlashlight = ((CustomSpinnerElement) mSpinnerFlashlight.getItemAtPosition(position)).getStringValue();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// EMPTY
	}

	/**
	 * Sender-field watcher that keeps the hidden contact URI in step with the visible text before
	 * running validation.
	 */
	private class CustomTextWatcher implements TextWatcher
	{
		private EditText mTextView;

		public CustomTextWatcher(EditText textView)
		{
			mTextView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after)
		{
			// EMPTY
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count)
		{
			// EMPTY
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The equals check limits the reset to the sender field when this watcher is attached
			// to that field.
			if (mHiddenInputSender != null && mTextView.equals(mInputSender))
			{
				// The contact name is looked up again on every edit. Text that no longer matches
				// the resolved name turns the sender back into free-typed text, while text that
				// equals the name keeps the URI.
				if (!mTextView.getText().toString().equals(ContactServices.getNameWithNumberOrEmail(mContext.getContentResolver(), mHiddenInputSender)))
				{
					mHiddenInputSender = null;
				}
			}
			validate();
		}
	}

	private void pickContact(int requestCode)
	{
		// Asks for a single phone-number item; the picker returns its content URI in the result
		// data.
		Intent intentContactPicker = new Intent(Intent.ACTION_GET_CONTENT).setType(Phone.CONTENT_ITEM_TYPE);
		startActivityForResult(intentContactPicker, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Results other than RESULT_OK leave every value unchanged.
			switch (requestCode)
			{
				case FIREALERT2_CONTACT_BUTTON_SENDER:
					Uri contactUri = data.getData();
					if (contactUri != null)
					{
						// The URI is stored before setText, so the watcher sees text equal to the
						// contact name and keeps the URI; reversing these two lines would clear it
						// straight away.
						mHiddenInputSender = contactUri;
						mInputSender.setText(ContactServices.getNameWithNumberOrEmail(getContentResolver(), contactUri));
					}
					break;
				case FIREALERT2_BUTTON_RINGTONE:
					// A null picked URI is possible; the label then falls back to the default
					// sound title.
					mRingtone = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					Ringtone ringtone = RingtoneManager.getRingtone(TriggerConfigDialogCall.this, mRingtone);
					mButtonRingtone.setText(ringtone != null ? ringtone.getTitle(TriggerConfigDialogCall.this) : getDefaultSoundTitle(mContext));
					break;
				case FIREALERT2_BUTTON_TIME_FROM:
					// A result missing the time extra becomes 0.
					mSchedulerFrom = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
					mButtonTimeFrom.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerFrom));
					break;
				case FIREALERT2_BUTTON_TIME_TO:
					mSchedulerTo = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
					mButtonTimeTo.setText(getFormatedTime(TriggerConfigDialogCall.this, mSchedulerTo));
					break;
				case FIREALERT2_BUTTON_WEEKDAYS:
					// The returned array replaces the whole weekday state rather than being merged
					// into it.
					mSchedulerWeekDays = data.getBooleanArrayExtra(ConfigDialogWeekDaysPicker.EXTRA_WEEKDAYS_PICKER_VALUE);
					mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
					break;
			}
		}
	}

	private CallConfigurationVO getConfig()
	{
		CallConfigurationVO config = new CallConfigurationVO();
		
		if (mConfig != null)
		{
			config.TRIGGER_ID = mConfig.TRIGGER_ID;
		}
		else
		{
			// -1 marks a trigger that has no stored id yet.
			config.TRIGGER_ID = -1;
		}

		config.TRIGGER_NAME = mInputName.getText().toString();
		config.TRIGGER_STATUS = mCheckBoxStatus.isChecked();
		config.TRIGGER_LOG = mCheckBoxLog.isChecked();
		config.TRIGGER_WILDCARD = mCheckBoxWildcard.isChecked();
		// A picked contact URI takes precedence; otherwise the typed sender is saved trimmed,
		// while the name is saved untrimmed.
		if (mHiddenInputSender != null)
		{
			config.TRIGGER_SENDER = mHiddenInputSender.toString();
		}
		else
		{
			config.TRIGGER_SENDER = mInputSender.getText().toString().trim();
		}
		config.TRIGGER_COLOR_RED = mSeekBarRedColor.getProgress();
		config.TRIGGER_COLOR_GREEN = mSeekBarGreenColor.getProgress();
		config.TRIGGER_COLOR_BLUE = mSeekBarBlueColor.getProgress();
		config.setTriggerSound(mRingtone);
		config.TRIGGER_DEVICE_SETTINGS = mCheckBoxDeviceSettings.isChecked();
		config.TRIGGER_VOLUME = mSeekBarVolume.getProgress();
		config.TRIGGER_SILENT_MODE = mCheckBoxSilentMode.isChecked();
		config.TRIGGER_VIBRATION = mVibration;
		config.TRIGGER_NOTIFICATION_BAR = mCheckBoxNotificationBar.isChecked();
		config.TRIGGER_SCREEN_ON = mCheckBoxScreenOn.isChecked();
		config.TRIGGER_SCREEN_DIM = mCheckBoxScreenDim.isChecked();
		config.TRIGGER_FLASHLIGHT = mFlashlight;
		config.TRIGGER_SCHEDULER_FROM = mSchedulerFrom;
		config.TRIGGER_SCHEDULER_TO = mSchedulerTo;
		config.TRIGGER_SCHEDULER_WEEKDAYS = Utils.getStringFromBooleanArray(mSchedulerWeekDays);
		
		return config;
	}

	@Override
	public void onCheckFlashlightComplete(Boolean result)
	{
		// Called with the background check's result; true enables the flashlight label and
		// spinner, and false leaves both disabled.
		mTextFlashlight.setEnabled(result);
		mSpinnerFlashlight.setEnabled(result);
	}
}

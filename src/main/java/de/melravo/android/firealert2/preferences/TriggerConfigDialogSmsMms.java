/*
 * Lets the user create or edit one message trigger, held as a MessageConfigurationVO, across a
 * tabbed form. onCreate either loads a configuration passed in the starting intent or sets
 * defaults, then attaches listeners and syncs dependent controls. Spinner choices, durations,
 * scheduler times, weekdays and the ringtone are kept in fields that listeners and
 * onActivityResult update whenever the user changes them. getConfig reads these fields and the
 * widgets into a fresh configuration, which Save returns as the activity result and Test passes to
 * testAlert. Sender contacts are picked through a phone-or-email chooser, shown as a
 * DialogFragment on newer platforms and as a managed dialog on older ones.
 */
package de.melravo.android.firealert2.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.utils.CheckFlashlightAvailable;
import de.melravo.android.firealert2.utils.CheckFlashlightAvailable.CheckFlashlightCompleteListener;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Utils;

import java.util.Arrays;

/**
 * Acts as its own listener for several widgets: text watcher for the name and include text, click
 * listener for the dependency checkboxes, item listener for every spinner, init listener for the
 * text-to-speech probe, and receiver of the flashlight check result.
 */
public class TriggerConfigDialogSmsMms extends TriggerConfigDialog implements TextWatcher, OnClickListener, OnItemSelectedListener, OnInitListener, CheckFlashlightCompleteListener<Boolean> {

	/**
	 * Sound chosen for the trigger: loaded from the configuration, taken from the device default
	 * for a new trigger, or replaced by the ringtone picker result. When no ringtone can be
	 * resolved from it, the button falls back to the default sound title.
	 */
	private Uri mRingtone = null;
	/**
	 * Seven flags for the scheduler weekdays. loadValues and the weekday picker result replace the
	 * whole array, and setDefaultValues turns all seven on for a new trigger.
	 */
	private boolean[] mSchedulerWeekDays = new boolean[7];
	
	/**
	 * These fields mirror the current spinner selections. initSpinnerValues fills them once and
	 * onItemSelected keeps them current, and getConfig reads them rather than the spinners.
	 */
	private int mSearchConditionIncl;
	private int mSearchConditionExcl;
	private int mPriority;
	private String mVibration;
	private int mAlertScreen;
	private String mFlashlight;
	private int mReminder;
	private int mRepeater;
	
	private Button mButtonSave;
	private Button mButtonTest;
	private Button mButtonCancel;
	private EditText mInputName;
	private CheckBox mCheckBoxStatus;
	private CheckBox mCheckBoxLog;
	private CheckBox mCheckBoxWildcard;
	private EditText mInputSender;
	private ImageButton mButtonContactSender;
	private EditText mInputSubjectBodyIncl;
	private CustomSpinnerTriggerSearchCondition mSpinnerSearchConditionIncl;
	private EditText mInputSubjectBodyExcl;
	private CustomSpinnerTriggerSearchCondition mSpinnerSearchConditionExcl;
	private CustomSpinnerTriggerPriority mSpinnerPriority;
	private TextView mTextColor;
	private SeekBar mSeekBarRedColor;
	private SeekBar mSeekBarGreenColor;
	private SeekBar mSeekBarBlueColor;
	private TextView mPreviewColor;
	private Button mButtonRingtone;
	private TextView mTextVolume;
	private CheckBox mCheckBoxDeviceSettings;
	private SeekBar mSeekBarVolume;
	private CheckBox mCheckBoxSilentMode;
	private CheckBox mCheckBoxTTS;
	private CustomSpinnerTriggerVibration mSpinnerVibration;
	private CheckBox mCheckBoxPlaySoundOnce;
	private Button mButtonDurationSoundVibration;
	/**
	 * Durations start at 0 for a new trigger. They change only through loadValues or a picker
	 * result and are compared with FIREALERT2_DURATION_ENDLESS in checkReminderAvailable.
	 */
	private int mDurationSoundVibration;
	private CustomSpinnerTriggerAlertScreen mSpinnerAlertScreen;
	private CheckBox mCheckBoxNotificationBar;
	private CheckBox mCheckBoxScreenOn;
	private CheckBox mCheckBoxScreenDim;
	private Button mButtonDurationScreen;
	private int mDurationScreen;
	private TextView mTextFlashlight;
	private CustomSpinnerTriggerFlashlight mSpinnerFlashlight;
	private Button mButtonDurationFlashlight;
	private int mDurationFlashLight;
	private CheckBox mCheckBoxAnswer;
	private EditText mInputPositiveAnswer;
	private EditText mInputNegativeAnswer;
	private EditText mInputAlternativeAnswerNumber;
	private ImageButton mButtonContactAnswerAlternativeNumber;
	private CustomSpinnerTriggerReminder mSpinnerReminder;
	private CustomSpinnerTriggerRepeater mSpinnerRepeater;
	private Button mButtonTimeFrom;
	private Button mButtonTimeTo;
	private Button mButtonWeekDays;
	private Button mButtonTimeCorrection;
	private TextView mTitle;
	/**
	 * Scheduler times and time correction also start at 0 for a new trigger; the buttons show them
	 * through the base class formatters.
	 */
	private int mSchedulerFrom;
	private int mSchedulerTo;
	private int mTimeCorrection;
	
	/**
	 * Created only to find out whether text-to-speech works; onInit shuts it down again.
	 */
	private TextToSpeech mTts;
	
	/**
	 * Application context, used for strings, the content resolver and the flashlight check.
	 */
	private Context mContext;
	
	/**
	 * Contact URI behind the sender text. While it is set, getConfig saves this URI instead of the
	 * typed text; CustomTextWatcher clears it once the text no longer matches the contact's
	 * display string.
	 */
	protected Uri mHiddenInputSender;
	/**
	 * Holds the same kind of contact URI for the alternative answer number field, with the same
	 * clearing rule in CustomTextWatcher.
	 */
	protected Uri mHiddenInputAlternativeAnswerNumber;
	
	/**
	 * Configuration passed in by the caller, or null when a new trigger is being added. Only its
	 * TRIGGER_ID is carried into the configuration that getConfig builds.
	 */
	MessageConfigurationVO mConfig;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The order below matters: the no-title feature must be requested before setContentView,
    	// views must be looked up before anything touches them, and fields are filled before
    	// listeners are attached, so loading neither runs validate nor the sender watcher.
    	super.onCreate(savedInstanceState);
    	
    	mContext = this.getApplicationContext();
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.triggerconfigdialog_smsmms);
    	
    	getControlElements();
    	
    	setHintsToFields();
    	
		// A missing extra yields null, which selects add mode below.
		mConfig = (MessageConfigurationVO)getIntent().getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION);
		
		if(mConfig != null) {
			
			mTitle.setText(R.string.trigger_dialog_title_smsmm_edit);
			
			loadValues();
			
		} else {
			
			mTitle.setText(R.string.trigger_dialog_title_smsmm_add);
			
			setDefaultValues();
			
		}
		
    	setControlListener();

		// A TabHost found by id must be set up before tabs are added to it.
		TabHost tabs=(TabHost)findViewById(R.id.TabHost01);
		
		tabs.setup();

		tabs.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		TextView mainTab = new TextView(this);
		// The strings are the tab tags; each tab shows the content view whose id is passed with
		// it.
		setupTab(mainTab, tabs, "Tab 1", R.drawable.ic_tab_general, R.id.view_tab_01);

		TextView soundTab = new TextView(this);
		setupTab(soundTab, tabs, "Tab 2", R.drawable.ic_tab_sound, R.id.view_tab_02);
		
		TextView displayTab = new TextView(this);
		setupTab(displayTab, tabs, "Tab 3", R.drawable.ic_tab_display, R.id.view_tab_03);

		ImageView clockTab = new ImageView(this);
		setupTab(clockTab, tabs, "Tab 5", R.drawable.ic_tab_clock, R.id.view_tab_05);
		
    	// Must run after loadValues or setDefaultValues so the mirror fields match the selections
    	// they made, and before updateDependencies, which reads mFlashlight.
    	initSpinnerValues();
    	
    	updateDependencies();
    	
    	// The seek bar listener was attached after the bars got their values, so these labels are
    	// refreshed by hand once.
    	updateVolumeText(mSeekBarVolume.getProgress());
    	updateColorText();
    	updateColor();
    	
    	// Only probes the engine; the answer arrives in onInit.
    	mTts = new TextToSpeech(this, this);

    	// Sets the initial enabled state of Save from the loaded or empty fields.
    	validate();
    	
    }
    
    /**
     * Binds every widget of the layout to its field and starts the flashlight check.
     */
    private void getControlElements() {
    	
    	mTitle = (TextView)findViewById(R.id.title);
    	mButtonSave = (Button)findViewById(R.id.button_save);
    	mButtonTest = (Button)findViewById(R.id.button_test);
    	mButtonCancel = (Button)findViewById(R.id.button_cancel);
    	
    	mInputName = (EditText)findViewById(R.id.trigger_name);
    	mCheckBoxStatus = (CheckBox)findViewById(R.id.status);
    	mCheckBoxLog = (CheckBox)findViewById(R.id.log);
    	mCheckBoxWildcard = (CheckBox)findViewById(R.id.wildcard);
    	
    	mInputSender = (EditText)findViewById(R.id.trigger_sender);
    	mButtonContactSender = (ImageButton)findViewById(R.id.contact_button_sender);
    	
    	mInputSubjectBodyIncl = (EditText)findViewById(R.id.trigger_subject_body_incl);
    	mSpinnerSearchConditionIncl = (CustomSpinnerTriggerSearchCondition)findViewById(R.id.triggerconditionsubjectbodyincl);
    	mInputSubjectBodyExcl = (EditText)findViewById(R.id.trigger_subject_body_excl);
    	mSpinnerSearchConditionExcl = (CustomSpinnerTriggerSearchCondition)findViewById(R.id.triggerconditionsubjectbodyexcl);
    	
    	mSpinnerPriority = (CustomSpinnerTriggerPriority)findViewById(R.id.triggerpriority);
    	
    	mTextColor = (TextView)findViewById(R.id.trigger_color);
    	mSeekBarRedColor = (SeekBar)findViewById(R.id.ColorR);
    	mSeekBarGreenColor = (SeekBar)findViewById(R.id.ColorG);
    	mSeekBarBlueColor = (SeekBar)findViewById(R.id.ColorB);
    	mPreviewColor = (TextView)findViewById(R.id.color_preview);
    	
    	mButtonRingtone = (Button)findViewById(R.id.triggerringtones);
    	
    	mTextVolume = (TextView)findViewById(R.id.trigger_volume);
    	mCheckBoxDeviceSettings = (CheckBox)findViewById(R.id.device_settings);
    	
    	mSeekBarVolume = (SeekBar)findViewById(R.id.volumebar);
    	mCheckBoxSilentMode = (CheckBox)findViewById(R.id.sound_in_silent_mode);
    	mCheckBoxTTS = (CheckBox)findViewById(R.id.tts);
    	mSpinnerVibration = (CustomSpinnerTriggerVibration)findViewById(R.id.triggervibration);
    	mCheckBoxPlaySoundOnce = (CheckBox)findViewById(R.id.playsoundonce);
    	
    	mButtonDurationSoundVibration = (Button)findViewById(R.id.triggerdurationsoundvibration);
    	
    	mSpinnerAlertScreen = (CustomSpinnerTriggerAlertScreen)findViewById(R.id.triggeralertscreen);
    	mCheckBoxNotificationBar = (CheckBox)findViewById(R.id.notificationbar);
    	mCheckBoxScreenOn = (CheckBox)findViewById(R.id.screen);
    	mCheckBoxScreenDim = (CheckBox)findViewById(R.id.dimm_screen);
    	
    	mButtonDurationScreen = (Button)findViewById(R.id.triggerdurationscreen);
    	
    	mTextFlashlight = (TextView)findViewById(R.id.triggerflashlighttext);
    	mSpinnerFlashlight = (CustomSpinnerTriggerFlashlight)findViewById(R.id.flashlight);
    	
		mButtonDurationFlashlight = (Button)findViewById(R.id.triggerdurationflashlight);
		
    	// The flashlight controls stay disabled until onCheckFlashlightComplete reports the check
    	// result.
    	mTextFlashlight.setEnabled(false);
    	mSpinnerFlashlight.setEnabled(false);
    	
    	new CheckFlashlightAvailable(mContext, this).execute();
    	
    	mSpinnerReminder = (CustomSpinnerTriggerReminder)findViewById(R.id.triggerreminder);
    	mSpinnerRepeater = (CustomSpinnerTriggerRepeater)findViewById(R.id.triggerreminderrepeater);
    	mButtonTimeFrom = (Button)findViewById(R.id.triggerschedulerfrom);
    	mButtonTimeTo = (Button)findViewById(R.id.triggerschedulerto);
    	mButtonWeekDays = (Button)findViewById(R.id.triggerschedulerweekdays);
    	mButtonTimeCorrection = (Button)findViewById(R.id.triggertimecorrection);
    	
    }
    
    /**
     * Sets the plain hints; updateDependencies swaps in the wildcard hints when that box is
     * checked.
     */
    private void setHintsToFields() {
    	
    	mInputName.setHint(R.string.trigger_hint_name);
    	mInputSender.setHint(R.string.trigger_hint_sender_message);
    	mInputSubjectBodyIncl.setHint(R.string.trigger_hint_subject_body);
    	mInputSubjectBodyExcl.setHint(R.string.trigger_hint_subject_body);
    	
    }
    
    /**
     * Wires each control: Save, Test and Cancel directly, checkboxes and spinners to this
     * activity, text fields to a watcher, and picker buttons to their picker with the current
     * value.
     */
    private void setControlListener() {
    	
    	// Returns the built configuration under the same extra key it was received with, so the
    	// caller can read it back.
    	mButtonSave.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent resultIntent = new Intent();
				
				resultIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, getConfig());
				
				setResult(RESULT_OK, resultIntent);
		    	
		    	finish();
				
			}
			
		});
    	
        // Builds a configuration from the current, unsaved state for a test alert; the activity
        // result is not touched.
        mButtonTest.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				
            	testAlert(mContext, getConfig());
				
			}
			
		});
        
        mButtonCancel.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				
				setResult(RESULT_CANCELED);
		    	
		    	finish();
				
			}
			
		});
    	
    	// The wildcard, device settings, play-once and screen-on boxes all lead to onClick, which
    	// recomputes every dependency.
    	mCheckBoxWildcard.setOnClickListener(this);
    	// The name and include text use this activity as watcher, so each edit reruns validate.
    	mInputName.addTextChangedListener(this);
    	// The sender gets its own watcher, which also drops a picked contact URI once the text is
    	// edited. The exclude text gets no watcher, since validate does not read it.
    	mInputSender.addTextChangedListener(new CustomTextWatcher(mInputSender));
    	mButtonContactSender.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				pickContact(FIREALERT2_CONTACT_BUTTON_SENDER);

			}

		});
    	mInputSubjectBodyIncl.addTextChangedListener(this);
    	mSpinnerSearchConditionIncl.setOnItemSelectedListener(this);
    	mSpinnerSearchConditionExcl.setOnItemSelectedListener(this);
    	mSpinnerPriority.setOnItemSelectedListener(this);
    	// One shared listener serves all four seek bars and tells them apart by identity.
    	mSeekBarRedColor.setOnSeekBarChangeListener(seekBarChangeListener);
    	mSeekBarGreenColor.setOnSeekBarChangeListener(seekBarChangeListener);
    	mSeekBarBlueColor.setOnSeekBarChangeListener(seekBarChangeListener);
    	mButtonRingtone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startRingtonePicker(mRingtone);
            }

        });
    	mCheckBoxDeviceSettings.setOnClickListener(this);
    	mSeekBarVolume.setOnSeekBarChangeListener(seekBarChangeListener);
    	mSpinnerVibration.setOnItemSelectedListener(this);
    	mCheckBoxPlaySoundOnce.setOnClickListener(this);
    	
    	// Each picker is started with its own code and the current value; onActivityResult has a
    	// case for each of these codes.
    	mButtonDurationSoundVibration.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startDurationPicker(FIREALERT2_BUTTON_DURATION_SOUND_VIBRATION, mDurationSoundVibration);
            }

        });
    	
    	mSpinnerAlertScreen.setOnItemSelectedListener(this);
    	mCheckBoxScreenOn.setOnClickListener(this);
    	
    	mButtonDurationScreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startDurationPicker(FIREALERT2_BUTTON_DURATION_SCREEN, mDurationScreen);
            }

        });
    	
    	mSpinnerFlashlight.setOnItemSelectedListener(this);
    	
    	mButtonDurationFlashlight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startDurationPicker(FIREALERT2_BUTTON_DURATION_FLASHLIGHT, mDurationFlashLight);
            }

        });
    	
    	mSpinnerReminder.setOnItemSelectedListener(this);
    	mSpinnerRepeater.setOnItemSelectedListener(this);
        
        mButtonTimeFrom.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startTimePicker(FIREALERT2_BUTTON_TIME_FROM, mSchedulerFrom);
            }

        });
        
        mButtonTimeTo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startTimePicker(FIREALERT2_BUTTON_TIME_TO, mSchedulerTo);
            }

        });
        
        mButtonWeekDays.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startWeekDaysPicker(mSchedulerWeekDays);
            }

        });
        
        mButtonTimeCorrection.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	startTimeCorrectionPicker(FIREALERT2_BUTTON_TIME_CORRECTION, mTimeCorrection);
            }

        });
        
    }
    
    /**
     * Copies the selected element of each spinner into its mirror field. Each spinner needs a
     * selected item, since a null selection would make getIntValue or getStringValue throw
     * NullPointerException.
     */
    private void initSpinnerValues() {
    	
    	mSearchConditionIncl = ((CustomSpinnerElement)mSpinnerSearchConditionIncl.getSelectedItem()).getIntValue();
    	mSearchConditionExcl = ((CustomSpinnerElement)mSpinnerSearchConditionExcl.getSelectedItem()).getIntValue();
    	mPriority = ((CustomSpinnerElement)mSpinnerPriority.getSelectedItem()).getIntValue();
    	mVibration = ((CustomSpinnerElement)mSpinnerVibration.getSelectedItem()).getStringValue();
    	mAlertScreen = ((CustomSpinnerElement)mSpinnerAlertScreen.getSelectedItem()).getIntValue();
    	mFlashlight = ((CustomSpinnerElement)mSpinnerFlashlight.getSelectedItem()).getStringValue();
    	mReminder = ((CustomSpinnerElement)mSpinnerReminder.getSelectedItem()).getIntValue();
    	mRepeater = ((CustomSpinnerElement)mSpinnerRepeater.getSelectedItem()).getIntValue();
    	
    }
    
	/**
	 * Pushes every field of mConfig into the widgets and the fields that mirror them. Each button
	 * label is set right after its value so the two agree.
	 */
	private void loadValues() {
		
		mInputName.setText(mConfig.TRIGGER_NAME);
		mCheckBoxStatus.setChecked(mConfig.TRIGGER_STATUS);
		mCheckBoxLog.setChecked(mConfig.TRIGGER_LOG);
		mCheckBoxWildcard.setChecked(mConfig.TRIGGER_WILDCARD);
		
		// A sender stored as a contact URI is shown as the contact's name with number or email
		// while the URI is kept aside; for example, a saved URI string shows the contact's display
		// text, and getConfig writes the same URI back unless the text is edited. Any other sender
		// is shown as plain text.
		if(mConfig.TRIGGER_SENDER.startsWith(FIREALERT2_CONTACT_URI_PREFIX)) {
			
			mInputSender.setText(ContactServices.getNameWithNumberOrEmail(getContentResolver(), Uri.parse(mConfig.TRIGGER_SENDER)));
			mHiddenInputSender = Uri.parse(mConfig.TRIGGER_SENDER);
			
		} else {
			
			mInputSender.setText(mConfig.TRIGGER_SENDER);
			mHiddenInputSender = null;
					
		}
		
		mInputSubjectBodyIncl.setText(mConfig.TRIGGER_SUBJECT_BODY_INCL);
		setSelection(mSpinnerSearchConditionIncl, mConfig.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL);
		mInputSubjectBodyExcl.setText(mConfig.TRIGGER_SUBJECT_BODY_EXCL);
		setSelection(mSpinnerSearchConditionExcl, mConfig.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL);
		
		setSelection(mSpinnerPriority, mConfig.TRIGGER_PRIORITY);
		
		mSeekBarRedColor.setProgress(mConfig.TRIGGER_COLOR_RED);
		mSeekBarGreenColor.setProgress(mConfig.TRIGGER_COLOR_GREEN);
		mSeekBarBlueColor.setProgress(mConfig.TRIGGER_COLOR_BLUE);
		
		// getRingtone gives null when the URI cannot be resolved, and the button then shows the
		// default sound title.
		mRingtone = mConfig.getTriggerSoundUri();
		
		Ringtone ringtone = RingtoneManager.getRingtone(this, mRingtone);
		if(ringtone != null) {
			mButtonRingtone.setText(ringtone.getTitle(this));
		} else {
			mButtonRingtone.setText(getDefaultSoundTitle(mContext));
		}
		
		mCheckBoxDeviceSettings.setChecked(mConfig.TRIGGER_DEVICE_SETTINGS);
		mSeekBarVolume.setProgress(mConfig.TRIGGER_VOLUME);
		mCheckBoxSilentMode.setChecked(mConfig.TRIGGER_SILENT_MODE);
		mCheckBoxTTS.setChecked(mConfig.TRIGGER_TTS);
    	setSelection(mSpinnerVibration, mConfig.TRIGGER_VIBRATION);
    	mCheckBoxPlaySoundOnce.setChecked(mConfig.TRIGGER_PLAY_SOUND_ONCE);
    	
    	mDurationSoundVibration = mConfig.TRIGGER_DURATION_SOUND_VIBRATION;
    	mButtonDurationSoundVibration.setText(getFormatedDuration(mDurationSoundVibration));
    	
    	setSelection(mSpinnerAlertScreen, mConfig.TRIGGER_ALERT_SCREEN);
    	mCheckBoxNotificationBar.setChecked(mConfig.TRIGGER_NOTIFICATION_BAR);
    	mCheckBoxScreenOn.setChecked(mConfig.TRIGGER_SCREEN_ON);
    	mCheckBoxScreenDim.setChecked(mConfig.TRIGGER_SCREEN_DIM);
    	
    	mDurationScreen = mConfig.TRIGGER_DURATION_SCREEN;
    	mButtonDurationScreen.setText(getFormatedDuration(mDurationScreen));
    	
    	setSelection(mSpinnerFlashlight, mConfig.TRIGGER_FLASHLIGHT);
    	
    	mDurationFlashLight = mConfig.TRIGGER_DURATION_FLASHLIGHT;
    	mButtonDurationFlashlight.setText(getFormatedDuration(mDurationFlashLight));
    	
    	setSelection(mSpinnerReminder, mConfig.TRIGGER_REMINDER);
    	setSelection(mSpinnerRepeater, mConfig.TRIGGER_REMINDER_REPEATER);
    	
    	mSchedulerFrom = mConfig.TRIGGER_SCHEDULER_FROM;
    	mButtonTimeFrom.setText(getFormatedTime(this, mSchedulerFrom));
    	
    	mSchedulerTo = mConfig.TRIGGER_SCHEDULER_TO;
    	mButtonTimeTo.setText(getFormatedTime(this, mSchedulerTo));
    	
    	// Weekdays are stored as a string; Utils converts it back to the flag array, mirroring the
    	// conversion in getConfig.
    	mSchedulerWeekDays = Utils.getBooleanArrayFromString(mConfig.TRIGGER_SCHEDULER_WEEKDAYS);
    	// The formatted weekday text carries HTML markup, so it is parsed with Html.fromHtml
    	// before display.
    	mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
    	
    	mTimeCorrection = mConfig.TRIGGER_TIME_CORRECTION;
    	mButtonTimeCorrection.setText(getFormatedTimeCorrection(mTimeCorrection));
    	
	}
	
	/**
	 * Only priority, ringtone and weekdays get real defaults here; every duration, time and
	 * correction keeps its Java default of 0, and its button shows that value formatted.
	 */
	private void setDefaultValues() {
		
		// The default priority comes from a string resource. It must parse as an integer, or
		// Integer.parseInt throws NumberFormatException.
		setSelection(mSpinnerPriority, Integer.parseInt(getString(R.string.preference_triggerpriority_default)));

		// The device may have no default sound set, in which case the URI is null and the title
		// falls back below.
		mRingtone = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALL);
		
		Ringtone ringtone = RingtoneManager.getRingtone(this, mRingtone);
		if(ringtone != null) {
			mButtonRingtone.setText(ringtone.getTitle(this));
		} else {
			mButtonRingtone.setText(getDefaultSoundTitle(mContext));
		}
		
		mButtonDurationSoundVibration.setText(getFormatedDuration(mDurationSoundVibration));
		mButtonDurationScreen.setText(getFormatedDuration(mDurationScreen));
		mButtonDurationFlashlight.setText(getFormatedDuration(mDurationFlashLight));
		mButtonTimeFrom.setText(getFormatedTime(this, mSchedulerFrom));
		mButtonTimeTo.setText(getFormatedTime(this, mSchedulerTo));
		
		// A new trigger is active on all seven weekdays.
		Arrays.fill(mSchedulerWeekDays, true);
		mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
		
		mButtonTimeCorrection.setText(getFormatedTimeCorrection(mTimeCorrection));
		
	}

	/**
	 * Save is enabled only when the trimmed name is not empty and either the trimmed sender or the
	 * cleaned include text is not empty. For example, name "Alarm" with sender "112" enables it,
	 * while a name of only spaces disables it whatever else is filled in.
	 */
	private void validate() {

		if(mInputName.getText().toString().trim().length() != 0) {
			
			if(mInputSender.getText().toString().trim().length() != 0 || 
			   getCleanedString(mInputSubjectBodyIncl.getText().toString()).trim().length() != 0) {
				
				mButtonSave.setEnabled(true);
				
			} else {
				
				mButtonSave.setEnabled(false);
				
			}
			
		} else {
			
			mButtonSave.setEnabled(false);
			
		}

	}

	/**
	 * Runs for the name and include text fields after each edit.
	 */
	public void afterTextChanged(Editable s) {

		validate();

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		// Not implemented

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Not implemented

	}
	
	/**
	 * Shared by the dependency checkboxes; all dependencies are recomputed rather than only the
	 * one clicked.
	 */
	public void onClick(View v) {
		
		updateDependencies();
		
	}

	/**
	 * Recomputes hints and enabled states from the checkboxes and mFlashlight, then the reminder
	 * state. mFlashlight must already be set, as its equals call would otherwise throw.
	 */
	private void updateDependencies() {
		
		if(mCheckBoxWildcard.isChecked()) {
			
			mInputSender.setHint(R.string.trigger_hint_sender_message_wc);
			mInputSubjectBodyIncl.setHint(R.string.trigger_hint_subject_body_wc);
			mInputSubjectBodyExcl.setHint(R.string.trigger_hint_subject_body_wc);
			
		} else {
			
			mInputSender.setHint(R.string.trigger_hint_sender_message);
			mInputSubjectBodyIncl.setHint(R.string.trigger_hint_subject_body);
			mInputSubjectBodyExcl.setHint(R.string.trigger_hint_subject_body);
			
		}
		
		// With device settings on, the volume controls are disabled, but getConfig still saves
		// their current values.
		if(mCheckBoxDeviceSettings.isChecked()) {
			
			mTextVolume.setEnabled(false);
			mSeekBarVolume.setEnabled(false);
			mCheckBoxSilentMode.setEnabled(false);
			
		} else {
			
			mTextVolume.setEnabled(true);
			mSeekBarVolume.setEnabled(true);
			mCheckBoxSilentMode.setEnabled(true);
			
		}
		
		// The play-once label shows the length of the current sound, so it has to be recomputed
		// whenever mRingtone changes.
		if(mCheckBoxPlaySoundOnce.isChecked()) {
		
			mCheckBoxPlaySoundOnce.setText(getText(R.string.trigger_play_sound_once) + " (" + Utils.getSoundLengthString(mContext, mRingtone) + ")");
			findViewById(R.id.triggerdurationsoundvibrationtext).setEnabled(false);
			mButtonDurationSoundVibration.setEnabled(false);
			
		} else {

			mCheckBoxPlaySoundOnce.setText(getText(R.string.trigger_play_sound_once));
			findViewById(R.id.triggerdurationsoundvibrationtext).setEnabled(true);
			mButtonDurationSoundVibration.setEnabled(true);
			
		}
		
		// When the screen is not turned on, dimming is also unchecked, so a saved configuration
		// never has dimming without screen-on.
		if(mCheckBoxScreenOn.isChecked()) {
			
			mCheckBoxScreenDim.setEnabled(true);
			findViewById(R.id.triggerdurationscreentext).setEnabled(true);
			mButtonDurationScreen.setEnabled(true);
			
		} else {

			mCheckBoxScreenDim.setChecked(false);
			mCheckBoxScreenDim.setEnabled(false);
			findViewById(R.id.triggerdurationscreentext).setEnabled(false);
			mButtonDurationScreen.setEnabled(false);
			
		}
		
		// The flashlight duration is only editable while a flashlight pattern is selected.
		if(!mFlashlight.equals(FIREALERT2_TRIGGER_PATTERN_OFF)) {
			
			findViewById(R.id.triggerdurationflashlighttext).setEnabled(true);
			mButtonDurationFlashlight.setEnabled(true);
			
		} else {

			findViewById(R.id.triggerdurationflashlighttext).setEnabled(false);
			mButtonDurationFlashlight.setEnabled(false);
			
		}
		
		checkReminderAvailable();
		
	}
	
	/**
	 * For progress 75 the label reads the volume string followed by " ( 75% )".
	 */
	private void updateVolumeText(int progress) {
		
		mTextVolume.setText(mContext.getString(R.string.trigger_volume) + " ( " + progress + "% )");
		
	}

	private void updateColor() {
		
		// This packs the bars into an opaque ARGB int, with the alpha byte set to 0xFF. With red
		// 255, green 128 and blue 0 the result is 0xFFFF8000. The result holds only while each bar
		// stays within 0..255.
		mPreviewColor.setBackgroundColor(0xFF000000 + (mSeekBarRedColor.getProgress() * 0x010000) +
				(mSeekBarGreenColor.getProgress() * 0x000100) +
				mSeekBarBlueColor.getProgress());
		
	}
	
	/**
	 * For bars red 255, green 128 and blue 0 the label reads the color string, then " ( ", then
	 * each channel name directly followed by its value, separated by spaces, then " )".
	 */
	private void updateColorText() {
		
		mTextColor.setText(getString(R.string.trigger_color) + " ( " + getString(R.string.trigger_color_red) + mSeekBarRedColor.getProgress() + " " + getString(R.string.trigger_color_green) + mSeekBarGreenColor.getProgress() + " " + getString(R.string.trigger_color_blue) + mSeekBarBlueColor.getProgress() + " )");
		
	}
	
    /**
     * Color changes refresh both preview and label; volume changes only the volume label. The
     * fromUser flag is ignored, so programmatic progress changes made after the listener is
     * attached also update the labels.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	
            if(seekBar == mSeekBarRedColor || seekBar == mSeekBarGreenColor || seekBar == mSeekBarBlueColor) {
            	
            	updateColor();
            	updateColorText();
				
			} else if(seekBar == mSeekBarVolume) {
				
				updateVolumeText(progress);
				
			}

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        	
        	// Not implemented

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	
        	// Not implemented

        }
        
    };

    /**
     * Watches one text field that can hold a picked contact and drops that contact's URI when the
     * user edits the text.
     */
    private class CustomTextWatcher implements TextWatcher {
    	
    	private EditText mTextView;
    	
    	public CustomTextWatcher(EditText textView) {
    		
    		mTextView = textView;
    		
    	}
    	
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			// Not implemented

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Not implemented

		}

		/**
		 * After picking a contact, the field shows the contact's display string; typing one more
		 * character makes the text differ, the URI is dropped, and getConfig then saves the typed
		 * text. While a URI is held, each edit looks the contact up again.
		 */
		public void afterTextChanged(Editable s) {
			
			if(mHiddenInputSender != null && mTextView.equals(mInputSender) && !mTextView.getText().toString().equals(ContactServices.getNameWithNumberOrEmail(mContext.getContentResolver(), mHiddenInputSender))) {
				
				mHiddenInputSender = null;
				
			}
			
			if(mHiddenInputAlternativeAnswerNumber != null && mTextView.equals(mInputAlternativeAnswerNumber) && !mTextView.getText().toString().equals(ContactServices.getNameWithNumberOrEmail(mContext.getContentResolver(), mHiddenInputAlternativeAnswerNumber))) {
				
				mHiddenInputAlternativeAnswerNumber = null;
				
			}
			
			validate();
			
		}
    	
    }
    
	/**
	 * Updates the mirror field of whichever spinner changed, chosen by spinner type. Both search
	 * condition spinners share one type, so equality decides which field is written.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
    	if(parent instanceof CustomSpinnerTriggerSearchCondition) {
    		
    		if(parent.equals(mSpinnerSearchConditionIncl)) {
    			
    			mSearchConditionIncl = ((CustomSpinnerElement)mSpinnerSearchConditionIncl.getItemAtPosition(position)).getIntValue();
    			
    		} else if(parent.equals(mSpinnerSearchConditionExcl)) {
    			
    			mSearchConditionExcl = ((CustomSpinnerElement)mSpinnerSearchConditionExcl.getItemAtPosition(position)).getIntValue();
    			
    		}
    		
		} else if(parent instanceof CustomSpinnerTriggerPriority) {
			
			mPriority = ((CustomSpinnerElement)mSpinnerPriority.getItemAtPosition(position)).getIntValue();
			
		} else if(parent instanceof CustomSpinnerTriggerVibration) {
			
			mVibration = ((CustomSpinnerElement)mSpinnerVibration.getItemAtPosition(position)).getStringValue();
			
		} else if(parent instanceof CustomSpinnerTriggerAlertScreen) {
			
			mAlertScreen = ((CustomSpinnerElement)mSpinnerAlertScreen.getItemAtPosition(position)).getIntValue();
			
		} else if(parent instanceof CustomSpinnerTriggerFlashlight) {
			
			mFlashlight = ((CustomSpinnerElement)mSpinnerFlashlight.getItemAtPosition(position)).getStringValue();
			// The flashlight choice controls the flashlight duration and the reminder state, so
			// dependencies are recomputed.
			updateDependencies();
			
		} else if(parent instanceof CustomSpinnerTriggerReminder) {
			
			mReminder = ((CustomSpinnerElement)mSpinnerReminder.getItemAtPosition(position)).getIntValue();
			
		} else if(parent instanceof CustomSpinnerTriggerRepeater) {
			
			mRepeater = ((CustomSpinnerElement)mSpinnerRepeater.getItemAtPosition(position)).getIntValue();
			
		}
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
		// Not implemented

	}

    /**
     * From HONEYCOMB_MR2 on the chooser is shown as a DialogFragment; older platforms use the
     * managed dialog from onCreateDialog. Both offer the same phone or email choice.
     */
    private void pickContact(int id) {

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

    		showDialogFragment(id);

    	} else {

    		showDialog(id);

    	}

    }
	
	/**
	 * Only successful results are handled; a cancelled picker leaves all values unchanged. Each
	 * case stores the new value and refreshes its button label together.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			
			// The request codes must match the codes the pickers are started with.
			switch (requestCode) {
	
			case FIREALERT2_CONTACT_BUTTON_SENDER:
	
				// A contact result without a data URI is ignored, keeping the previous sender.
				if(data.getData() != null) {
	
					mHiddenInputSender = data.getData();
					mInputSender.setText(ContactServices.getNameWithNumberOrEmail(getContentResolver(), data.getData()));
	
				}
	
				break;
				
			case FIREALERT2_BUTTON_DURATION_SOUND_VIBRATION:
				
				// If the extra is missing the duration becomes 0.
				mDurationSoundVibration = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonDurationSoundVibration.setText(getFormatedDuration(mDurationSoundVibration));
				// An endless duration can disable the reminder controls, so their state is
				// rechecked after each duration change.
				checkReminderAvailable();
				
				break;
				
			case FIREALERT2_BUTTON_RINGTONE:

				// updateDependencies reruns so the play-once label shows the length of the newly
				// picked sound.
				mRingtone = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone pickedRingtone = RingtoneManager.getRingtone(this, mRingtone);
				mButtonRingtone.setText(pickedRingtone != null ? pickedRingtone.getTitle(this) : getDefaultSoundTitle(mContext));
				updateDependencies();
				
				break;
				
			case FIREALERT2_BUTTON_DURATION_SCREEN:
				
				mDurationScreen = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonDurationScreen.setText(getFormatedDuration(mDurationScreen));
				checkReminderAvailable();
				
				break;

			case FIREALERT2_BUTTON_DURATION_FLASHLIGHT:
				
				mDurationFlashLight = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonDurationFlashlight.setText(getFormatedDuration(mDurationFlashLight));
				checkReminderAvailable();
				
				break;

			case FIREALERT2_CONTACT_BUTTON_ANSWER_ALTERNATIVE_NUMBER:
				
				if(data.getData() != null) {
		
					mHiddenInputAlternativeAnswerNumber = data.getData();
					mInputAlternativeAnswerNumber.setText(ContactServices.getNameWithNumberOrEmail(getContentResolver(), data.getData()));
		
				}
				
				break;
				
			case FIREALERT2_BUTTON_TIME_FROM:
				
				mSchedulerFrom = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonTimeFrom.setText(getFormatedTime(this, mSchedulerFrom));
				break;
				
			case FIREALERT2_BUTTON_TIME_TO:
				
				mSchedulerTo = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonTimeTo.setText(getFormatedTime(this, mSchedulerTo));
				break;
				
			case FIREALERT2_BUTTON_WEEKDAYS:
				
				// The picker's array replaces the stored flags entirely.
				mSchedulerWeekDays = data.getBooleanArrayExtra(ConfigDialogWeekDaysPicker.EXTRA_WEEKDAYS_PICKER_VALUE);
				mButtonWeekDays.setText(Html.fromHtml(getFormatedWeekdaysText(mSchedulerWeekDays)));
				break;
				
			case FIREALERT2_BUTTON_TIME_CORRECTION:
				
				mTimeCorrection = data.getIntExtra(ConfigDialogTimePicker.EXTRA_TIME_PICKER_VALUE, 0);
				mButtonTimeCorrection.setText(getFormatedTimeCorrection(mTimeCorrection));
				break;
	
			}
			
		}
		
	}
	
	/**
	 * The reminder and repeater spinners and their labels are enabled or disabled together. For
	 * example, an endless sound duration with play-once checked, screen-on unchecked and the
	 * flashlight pattern off leaves all three pairs false, so the reminder stays enabled.
	 */
	private void checkReminderAvailable() {
		
		// && binds tighter than ||, so this reads as three pairs. The first is an endless
		// sound/vibration without play-once, the second is screen-on with an endless screen
		// duration, and the third is a flashlight value other than "0,0" with an endless
		// flashlight duration. Any one of them greys out the reminder controls.
		if(mDurationSoundVibration == FIREALERT2_DURATION_ENDLESS && !mCheckBoxPlaySoundOnce.isChecked() ||
		   mCheckBoxScreenOn.isChecked() && mDurationScreen == FIREALERT2_DURATION_ENDLESS ||
		   !mFlashlight.equals(FIREALERT2_TRIGGER_PATTERN_OFF) && mDurationFlashLight == FIREALERT2_DURATION_ENDLESS) {
			
			findViewById(R.id.triggerremindertext).setEnabled(false);
			mSpinnerReminder.setEnabled(false);
			findViewById(R.id.triggerreminderrepeatertext).setEnabled(false);
			mSpinnerRepeater.setEnabled(false);
			
		} else {
			
			findViewById(R.id.triggerremindertext).setEnabled(true);
			mSpinnerReminder.setEnabled(true);
			findViewById(R.id.triggerreminderrepeatertext).setEnabled(true);
			mSpinnerRepeater.setEnabled(true);
			
		}
		
	}

	/**
	 * Builds a new configuration on each call from the widgets and mirror fields. An edited
	 * trigger keeps its id; a new one gets -1.
	 */
	private MessageConfigurationVO getConfig() {

		MessageConfigurationVO config = new MessageConfigurationVO();

		if(mConfig != null) {
			
			config.TRIGGER_ID = mConfig.TRIGGER_ID;
			
		} else {
			
			config.TRIGGER_ID = -1;
			
		}
		
		config.TRIGGER_NAME = mInputName.getText().toString();
		config.TRIGGER_STATUS = mCheckBoxStatus.isChecked();
		config.TRIGGER_LOG = mCheckBoxLog.isChecked();
		config.TRIGGER_WILDCARD = mCheckBoxWildcard.isChecked();

		// A picked contact is saved as its URI string, so loadValues can show the contact again;
		// otherwise the trimmed typed text is saved.
		if(mHiddenInputSender != null) {

			config.TRIGGER_SENDER = mHiddenInputSender.toString();
			
		} else {

			config.TRIGGER_SENDER = mInputSender.getText().toString().trim();
			
		}

		config.TRIGGER_SUBJECT_BODY_INCL = getCleanedString(mInputSubjectBodyIncl.getText().toString());
		config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_INCL = mSearchConditionIncl;
		config.TRIGGER_SUBJECT_BODY_EXCL = getCleanedString(mInputSubjectBodyExcl.getText().toString());
		config.TRIGGER_SEARCH_CONDITION_SUBJECT_BODY_EXCL = mSearchConditionExcl;

		config.TRIGGER_PRIORITY = mPriority;

		config.TRIGGER_COLOR_RED = mSeekBarRedColor.getProgress();
		config.TRIGGER_COLOR_GREEN = mSeekBarGreenColor.getProgress();
		config.TRIGGER_COLOR_BLUE = mSeekBarBlueColor.getProgress();
		
		config.setTriggerSound(mRingtone);
		config.TRIGGER_DEVICE_SETTINGS = mCheckBoxDeviceSettings.isChecked();
		config.TRIGGER_VOLUME = mSeekBarVolume.getProgress();
		config.TRIGGER_SILENT_MODE = mCheckBoxSilentMode.isChecked();
		config.TRIGGER_TTS = mCheckBoxTTS.isChecked();
		config.TRIGGER_VIBRATION = mVibration;
		config.TRIGGER_PLAY_SOUND_ONCE = mCheckBoxPlaySoundOnce.isChecked();
    	config.TRIGGER_DURATION_SOUND_VIBRATION = mDurationSoundVibration;
    	
    	config.TRIGGER_ALERT_SCREEN = mAlertScreen;
    	config.TRIGGER_NOTIFICATION_BAR = mCheckBoxNotificationBar.isChecked();
    	config.TRIGGER_SCREEN_ON = mCheckBoxScreenOn.isChecked();
    	config.TRIGGER_SCREEN_DIM = mCheckBoxScreenDim.isChecked();
    	config.TRIGGER_DURATION_SCREEN = mDurationScreen;
    	
    	config.TRIGGER_FLASHLIGHT = mFlashlight;
    	config.TRIGGER_DURATION_FLASHLIGHT = mDurationFlashLight;
    	
    	// The answer settings are written as off with empty texts on every call, whatever the
    	// answer widgets hold.
    	config.TRIGGER_ANSWER = false;
    	config.TRIGGER_POSITIVE_ANSWER = "";
    	config.TRIGGER_NEGATIVE_ANSWER = "";
    	config.TRIGGER_ALTERNATIVE_ANSWER_NUMBER = "";
    	
    	config.TRIGGER_REMINDER = mReminder;
    	config.TRIGGER_REMINDER_REPEATER = mRepeater;
    	
    	config.TRIGGER_SCHEDULER_FROM = mSchedulerFrom;
    	config.TRIGGER_SCHEDULER_TO = mSchedulerTo;
    	// Converts the weekday flags back into the string form that loadValues reads.
    	config.TRIGGER_SCHEDULER_WEEKDAYS = Utils.getStringFromBooleanArray(mSchedulerWeekDays);

    	config.TRIGGER_TIME_CORRECTION = mTimeCorrection;
		
		return config;
		
	}
	
	/**
	 * Enables the text-to-speech option only when the engine started, with a label saying whether
	 * it is installed. The engine is then stopped and shut down, since only its availability was
	 * needed.
	 */
	public void onInit(int status) {
		
		if(status == TextToSpeech.SUCCESS) {
			
			mCheckBoxTTS.setEnabled(true);
			mCheckBoxTTS.setText(R.string.trigger_tts_installed);
			
		} else {
			
			mCheckBoxTTS.setEnabled(false);
			mCheckBoxTTS.setText(R.string.trigger_tts_not_installed);
			
		}
		
		if(mTts != null) {
			
			mTts.stop();
			mTts.shutdown();
			
		}
		
	}
	
	/**
	 * Enables the flashlight controls only if a flashlight was found, then recomputes the
	 * dependent flashlight and reminder controls.
	 */
	public void onCheckFlashlightComplete(Boolean result) {
		
    	mTextFlashlight.setEnabled(result);
    	mSpinnerFlashlight.setEnabled(result);
    	
    	updateDependencies();
		
	}

    /**
     * Builds the managed contact chooser for platforms without DialogFragment. Only the sender id
     * produces a dialog; any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	Dialog dialog;
    	
        switch(id) {
        	
        case FIREALERT2_CONTACT_BUTTON_SENDER:
        	
        	// The positive button picks a phone number and the negative button an email address.
        	// Both start the picker under the sender request code, show a toast when no picker
        	// activity exists, and dismiss the chooser.
        	dialog = new AlertDialog.Builder(TriggerConfigDialogSmsMms.this).
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setTitle(R.string.dialog_contact_title).
                    setCancelable(true).
                    setPositiveButton(R.string.dialog_contact_number, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            
                            Intent intentContactPicker = new Intent(Intent.ACTION_GET_CONTENT);  
                            intentContactPicker.setType(Phone.CONTENT_ITEM_TYPE);  
                            
                            try {  
                                
                            	startActivityForResult(intentContactPicker, FIREALERT2_CONTACT_BUTTON_SENDER);  
                                
                            } catch (ActivityNotFoundException activityNotFound) {  
                                
                                Toast.makeText(TriggerConfigDialogSmsMms.this, R.string.error_activity_not_found_contact_picker,  
                                        Toast.LENGTH_LONG).show();  
                                
                            }  
                            
                            dialog.dismiss();

                        }
                        
                    }).
                    setNegativeButton(R.string.dialog_contact_email, new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intentContactPicker = new Intent(Intent.ACTION_GET_CONTENT);  
                            intentContactPicker.setType(Email.CONTENT_ITEM_TYPE);  
                            
                            try {  
                                
                                startActivityForResult(intentContactPicker, FIREALERT2_CONTACT_BUTTON_SENDER);  
                                
                            } catch (ActivityNotFoundException activityNotFound) {  
                                
                                Toast.makeText(TriggerConfigDialogSmsMms.this, R.string.error_activity_not_found_contact_picker,  
                                        Toast.LENGTH_LONG).show();  
                                
                            }  
                            
                            dialog.dismiss();
                            
                        }
                        
                    }).
                    create();
        	
        	break;

		default:

			dialog = null;

		}

    	return dialog;
    	
    }

    /**
     * Shows the contact chooser fragment under the tag "dialog", passing the request id and the
     * chooser title.
     */
    @SuppressLint("NewApi")
	private void showDialogFragment(int id) {

    	DialogFragment newFragment = AlertDialogFragment.newInstance(id, R.string.dialog_contact_title);
		newFragment.show(getFragmentManager(), "dialog");
		
    }

    /**
     * Static so the framework can recreate it; id and title travel in the arguments bundle, which
     * is kept when the fragment is recreated.
     */
    @SuppressLint("NewApi")
    public static class AlertDialogFragment extends DialogFragment {
    
        public static AlertDialogFragment newInstance(int id, int title) {
        
        	AlertDialogFragment frag = new AlertDialogFragment();
        	Bundle args = new Bundle();
            
        	args.putInt("id", id);
        	args.putInt("title", title);
            
        	frag.setArguments(args);
        	return frag;
        
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

        	// Declared final so the button listeners below can capture it.
        	final int id = getArguments().getInt("id");
            int title = getArguments().getInt("title");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setPositiveButton(R.string.dialog_contact_number,
                        new DialogInterface.OnClickListener() {
                            // The host must be this activity, since the cast would fail otherwise.
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ((TriggerConfigDialogSmsMms)getActivity()).doPositiveClick(id);

                            }
                        }
                    )
                    .setNegativeButton(R.string.dialog_contact_email,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ((TriggerConfigDialogSmsMms)getActivity()).doNegativeClick(id);
                                
                            }
                        }
                    ).create();
            
        }
        
    }

    /**
     * The id is not used. The picker always starts with the sender's request code, so its result
     * fills the sender field.
     */
    public void doPositiveClick(int id) {

        // Asks for content of the phone item type; onActivityResult stores the returned data URI
        // as the sender contact.
        Intent intentContactPicker = new Intent(Intent.ACTION_GET_CONTENT);  
        intentContactPicker.setType(Phone.CONTENT_ITEM_TYPE);  

        try {  

            startActivityForResult(intentContactPicker, FIREALERT2_CONTACT_BUTTON_SENDER);  

        } catch (ActivityNotFoundException activityNotFound) {  

            Toast.makeText(this, R.string.error_activity_not_found_contact_picker,  
            		Toast.LENGTH_LONG).show();  

        }  

    }

    /**
     * This works like doPositiveClick but picks an email address, and it also always uses the
     * sender's request code.
     */
    public void doNegativeClick(int id) {
    	
        // Asks for content of the email item type; the result is handled in the same sender case
        // as the phone pick.
        Intent intentContactPicker = new Intent(Intent.ACTION_GET_CONTENT);  
        intentContactPicker.setType(Email.CONTENT_ITEM_TYPE);  
        
        try {  
            
            startActivityForResult(intentContactPicker, FIREALERT2_CONTACT_BUTTON_SENDER);  
            
        } catch (ActivityNotFoundException activityNotFound) {  
            
            Toast.makeText(this, R.string.error_activity_not_found_contact_picker,  
            		Toast.LENGTH_LONG).show();  
            
        }  
        
    }

}

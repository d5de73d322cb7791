/*
 * Shows an incoming alert message in a dialog-style or fullscreen layout, lets the user stop the
 * alarm and then close the screen, and can switch the camera torch on broadcast. The static
 * startActivity packs the message and trigger settings into intent extras. onCreate reads
 * preferences, binds to AlertService, then runs getIntentValues, setView, getElements, setValues
 * and setListeners in that order, because each step uses fields the previous one filled. Two
 * main-thread Handlers repost runnables for the blinking border and the elapsed-time counter, and
 * stopTimer removes both. In the newer flashlight mode the camera opens when the preview surface
 * is created, and broadcasts switch torch mode.
 */
package de.melravo.android.firealert2.alertscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.service.AlertService;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Utils;
import de.melravo.android.firealert2.widgets.NavTextView;
import de.melravo.android.firealert2.widgets.SlideSwitch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Constants so the extra keys and action names can be used unqualified, and
 * SurfaceHolder.Callback so the camera follows the preview surface lifecycle.
 */
public class AlertScreen extends Activity
implements Constants, SurfaceHolder.Callback {
	/**
	 * Compared with the first character of the time preference: '1' selects EVENT_TIMESTAMP, and
	 * any other character selects MESSAGE_SENT_TIME, both for the date line and for the counter.
	 */
	private static final char RECEIVED_TIME = '1';
	/**
	 * Matched against the first character of the confirm button color preference in setListeners;
	 * any other character leaves the classic button's background unchanged.
	 */
	private static final char COLOR_DEFAULT = '0';
	private static final char COLOR_RED = '1';
	private static final char COLOR_GREEN = '2';
	private static final char COLOR_YELLOW = '3';
	/**
	 * Bundle keys that keep the confirm control's label and checked state across recreation, so an
	 * alarm already stopped still shows Close rather than Stop.
	 */
	private static final String SAVE_CONFIRM_BUTTON_STATE = "confirm_button_state";
	private static final String SAVE_CONFIRM_BUTTON_TEXT = "confirm_button_text";
	private static final String SAVE_CONFIRM_BUTTON_CLASSIC_TEXT = "confirm_button_classic_text";

	private Logger LOG = LoggerFactory.getLogger(AlertScreen.class);

	/**
	 * Screen variant: 0 and 1 use the simple dialog layout, 2 and 3 the fullscreen one, and
	 * startActivity marks 1 and 3 as animated.
	 */
	private int mAlertScreen;
	private TextView mTextViewTitle;
	private LinearLayout mLinearLayoutBorder;
	private SlideSwitch mConfirmSlideSwitch;
	private Button mButtonConfirmStopClassic;
	private ImageButton mButtonPositiv;
	private ImageButton mButtonNegativ;
	private NavTextView mTextViewSubjectMessage;
	private TextView mTextViewSender;
	private TextView mTextViewDateTime;
	private TextView mTextViewTimeSinceAlert;
	private SurfaceView mPreview;
	private MessageVO mMessage;
	private String mTriggerName;
	private int mTriggerColor;
	private boolean isAnswer;
	private boolean isAnimated;
	private TransitionDrawable mTransitionDrawable;

	private boolean useClassicConfirmButton;
	private char classicConfirmButtonColor;
	private boolean useCounter;
	private int alertScreenFontSizeFactor;
	private char alertScreenTime;

	private SharedPreferences mSharedPreference = null;

	/**
	 * Non-null only while the service connection is live, so handleStopButton checks it before
	 * calling the service.
	 */
	private AlertService mBoundService;
	/**
	 * Records that bindService was called, so the connection is unbound at most once even though
	 * both handleStopButton and onDestroy call doUnbindService.
	 */
	private boolean mIsBound;

	private Camera mCamera;
	private Camera.Parameters mParameters;
	private boolean useNewFlashLightMode = false;
	private SurfaceHolder mHolder;

	/**
	 * Both Handlers are created on the main thread with the activity, so their runnables touch
	 * views on the UI thread.
	 */
	private final Handler mBorderAnimationHandler = new Handler();
	private final Handler mTimeSinceAlertHandler = new Handler();

	/**
	 * The animated flag follows from mAlertScreen: 3 gives animated true and, in setView, the
	 * fullscreen layout, while 2 gives false. Values outside 0 to 3 put no animated extra, so
	 * getIntentValues reads false. FLAG_ACTIVITY_NEW_TASK lets the caller start this screen from a
	 * context that is not an Activity.
	 */
	public static void startActivity(Context mContext, MessageVO mMessage, String mTriggerName, int mTriggerColor, int mAlertScreen, boolean isAnswer, String mPositiveAnswer, String mNegativeAnswer) {
		Intent mIntent = new Intent(mContext, AlertScreen.class);
		switch (mAlertScreen) {
		case 0:
		case 2:
			mIntent.putExtra(FIREALERT2_EXTRA_ALERT_SCREEN_ANIMATED, false);
			break;
		case 1:
		case 3:
			mIntent.putExtra(FIREALERT2_EXTRA_ALERT_SCREEN_ANIMATED, true);
			break;
		}
		mIntent.putExtra(FIREALERT2_EXTRA_MESSAGE, mMessage);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_NAME, mTriggerName);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_COLOR, mTriggerColor);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_ALERT_SCREEN, mAlertScreen);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_ANSWER, isAnswer);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_POSITIVE_ANSWER, mPositiveAnswer);
		mIntent.putExtra(FIREALERT2_EXTRA_TRIGGER_NEGATIVE_ANSWER, mNegativeAnswer);

		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which setView calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mSharedPreference == null)
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		useClassicConfirmButton = mSharedPreference.getBoolean("preference_classic_confirm_button_key", false);
		// Only the first character of the stored color and time choices is kept, to be compared
		// with the char constants above.
		classicConfirmButtonColor = mSharedPreference.getString("preference_alert_screen_confirm_button_color_key", getString(R.string.preference_alert_screen_confirm_button_color_default)).charAt(0);
		// The font size factor is stored as a string preference and parsed to an int for
		// NavTextView.setText.
		alertScreenFontSizeFactor = Integer.parseInt(mSharedPreference.getString("preference_alert_screen_font_size_key", getString(R.string.preference_alert_screen_font_size_default)));
		alertScreenTime = mSharedPreference.getString("preference_alert_screen_time_key", getString(R.string.preference_alert_screen_time_default)).charAt(0);
		useCounter = mSharedPreference.getBoolean("preference_counter_key", false);
		useNewFlashLightMode = mSharedPreference.getBoolean("preference_flashlight_mode_key", false);

		// Bound with flag 0, so the connection only comes up if the alert service is already
		// running.
		doBindService();
		getIntentValues();
		setView();
		getElements();
		setValues(savedInstanceState);
		setListeners();
		// The torch receiver is registered only in the newer flashlight mode;
		// unregisterFlashLightListener checks for null, so onDestroy may call it in either mode.
		if (useNewFlashLightMode)
			registerFlashLightListener();
		if (isAnimated)
			animateBorder(mLinearLayoutBorder, Color.WHITE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		stopTimer();
		getIntentValues();
		setView();
		getElements();
		setValues(null);
		setListeners();
		if (isAnimated)
			animateBorder(mLinearLayoutBorder, Color.WHITE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adding the callback here leads to surfaceCreated, which opens the camera for torch use.
		if (useNewFlashLightMode) {
			mHolder = mPreview.getHolder();
			mHolder.addCallback(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(SAVE_CONFIRM_BUTTON_TEXT, mConfirmSlideSwitch.getText().toString());
		outState.putBoolean(SAVE_CONFIRM_BUTTON_STATE, mConfirmSlideSwitch.isChecked());
		outState.putString(SAVE_CONFIRM_BUTTON_CLASSIC_TEXT, mButtonConfirmStopClassic.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate has called setListeners, so the restored label and checked state
	 * override the defaults set there.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mConfirmSlideSwitch.setText(savedInstanceState.getString(SAVE_CONFIRM_BUTTON_TEXT));
			mConfirmSlideSwitch.setChecked(savedInstanceState.getBoolean(SAVE_CONFIRM_BUTTON_STATE));
			mButtonConfirmStopClassic.setText(savedInstanceState.getString(SAVE_CONFIRM_BUTTON_CLASSIC_TEXT));
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds, stops both repeating runnables and releases the receiver and camera, so nothing
		// posts to or holds this activity after it is gone.
		super.onDestroy();

		doUnbindService();
		stopTimer();
		unregisterFlashLightListener();
		destroyFlashLight();
	}

	private void getIntentValues() {
		mMessage = (MessageVO) getIntent().getSerializableExtra(FIREALERT2_EXTRA_MESSAGE);
		mTriggerName = getIntent().getStringExtra(FIREALERT2_EXTRA_TRIGGER_NAME);
		// A missing color extra gives 0, which as an ARGB color is fully transparent.
		mTriggerColor = getIntent().getIntExtra(FIREALERT2_EXTRA_TRIGGER_COLOR, 0);
		mAlertScreen = getIntent().getIntExtra(FIREALERT2_EXTRA_TRIGGER_ALERT_SCREEN, 0);
		isAnswer = getIntent().getBooleanExtra(FIREALERT2_EXTRA_TRIGGER_ANSWER, false);
		isAnimated = getIntent().getBooleanExtra(FIREALERT2_EXTRA_ALERT_SCREEN_ANIMATED, false);
	}

	private void setView() {
		switch (mAlertScreen) {
		case 0:
		case 1:
			setContentView(R.layout.alertscreen_simpledialog);
			break;
		case 2:
		case 3:
			setContentView(R.layout.alertscreen_fullscreen);
			break;
		// Unknown variants fall back to the simple dialog layout.
		default:
			setContentView(R.layout.alertscreen_simpledialog);
			break;
		}
	}

	private void getElements() {
		mTextViewTitle = (TextView) findViewById(R.id.title);
		mLinearLayoutBorder = (LinearLayout) findViewById(R.id.border);
		mButtonConfirmStopClassic = (Button) findViewById(R.id.button_confirm_close_classic);
		mConfirmSlideSwitch = (SlideSwitch) findViewById(R.id.button_confirm_close);
		mButtonPositiv = (ImageButton) findViewById(R.id.button_positiv);
		mButtonNegativ = (ImageButton) findViewById(R.id.button_negativ);
		mTextViewSubjectMessage = (NavTextView) findViewById(R.id.subject_message);
		mTextViewSender = (TextView) findViewById(R.id.sender);
		mTextViewDateTime = (TextView) findViewById(R.id.date_time);
		mTextViewTimeSinceAlert = (TextView) findViewById(R.id.time_since_alert);
		mPreview = (SurfaceView) findViewById(R.id.preview);
	}

	private void setValues(Bundle savedInstanceState) {
		// An empty or missing trigger name shows the application name instead.
		if (mTriggerName != null && !TextUtils.isEmpty(mTriggerName))
			mTextViewTitle.setText(mTriggerName);
		else
			mTextViewTitle.setText(R.string.app_name);
		mLinearLayoutBorder.setBackgroundColor(mTriggerColor);
		// Subject, body and the font size factor go to NavTextView together.
		mTextViewSubjectMessage.setText(mMessage.MESSAGE_SUBJECT, mMessage.MESSAGE_BODY, alertScreenFontSizeFactor);
		mTextViewSender.setText(mMessage.MESSAGE_SENDER);
		mTextViewDateTime.setText((alertScreenTime == RECEIVED_TIME ? Utils.getDisplayDateTime(this, mMessage.EVENT_TIMESTAMP) : Utils.getDisplayDateTime(this, mMessage.MESSAGE_SENT_TIME)));
		setTimeSinceAlert();
	}

	/**
	 * Besides attaching listeners, this decides which confirm control is visible and whether the
	 * answer buttons are shown.
	 */
	private void setListeners() {
		if (useClassicConfirmButton) {
			mConfirmSlideSwitch.setVisibility(View.GONE);
			mButtonConfirmStopClassic.setVisibility(View.VISIBLE);
			switch (classicConfirmButtonColor) {
			case COLOR_DEFAULT:
				mButtonConfirmStopClassic.setBackgroundResource(R.drawable.custom_button_default);
				break;
			case COLOR_RED:
				mButtonConfirmStopClassic.setBackgroundResource(R.drawable.custom_button_red);
				break;
			case COLOR_GREEN:
				mButtonConfirmStopClassic.setBackgroundResource(R.drawable.custom_button_green);
				break;
			case COLOR_YELLOW:
				mButtonConfirmStopClassic.setBackgroundResource(R.drawable.custom_button_yellow);
				break;
			}
			mButtonConfirmStopClassic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The label doubles as state: while it reads Stop, a click stops the alarm and
					// relabels the button Close, and the next click closes the screen. The label
					// is compared with the localized string.
					if (mButtonConfirmStopClassic.getText().equals(getString(R.string.buttonStop))) {
						handleStopButton();
						mButtonConfirmStopClassic.setText(R.string.buttonClose);
					} else {
						handleCloseButton();
					}
				}
			});
		} else {
			mButtonConfirmStopClassic.setVisibility(View.GONE);
			mConfirmSlideSwitch.setVisibility(View.VISIBLE);
			mConfirmSlideSwitch.setOnSliderClickListener(new SlideSwitch.OnSliderClickListener() {
				public void onClick(SlideSwitch view) {
					// The slider only acts once it reports checked, then follows the same
					// Stop-then-Close sequence as the classic button.
					if (mConfirmSlideSwitch.isChecked()) {
						if (mConfirmSlideSwitch.getText().equals(getString(R.string.buttonStop))) {
							handleStopButton();
							mConfirmSlideSwitch.setText(R.string.buttonClose);
						} else {
							handleCloseButton();
						}
					}
				}
			});
		}

		if (isAnswer) {
			mButtonPositiv.setVisibility(View.VISIBLE);
			// Answer buttons stay disabled until handleStopButton enables them, so an answer can
			// only follow a stop.
			mButtonPositiv.setEnabled(false);
			mButtonPositiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handlePositiveButton();
				}
			});
			mButtonNegativ.setVisibility(View.VISIBLE);
			mButtonNegativ.setEnabled(false);
			mButtonNegativ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleNegativeButton();
				}
			});
		} else {
			mButtonPositiv.setVisibility(View.GONE);
			mButtonNegativ.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the confirm time for the message, asks the bound service to stop and unbinds from it,
	 * and also broadcasts the stop action so the stop still goes out when no binding exists.
	 */
	private void handleStopButton() {
		LOG.info("handleStopButton");
		if (isAnswer) {
			mButtonPositiv.setEnabled(true);
			mButtonNegativ.setEnabled(true);
		}
		DataHelperMessage.updateMessageConfirmTime(this, mMessage.MESSAGE_ID, System.currentTimeMillis());
		if (mBoundService != null) {
			mBoundService.stopAlertFromActivity();
			doUnbindService();
		}
		sendBroadcast(new Intent(FIREALERT2_STOP_SERVICE_ACTION));
		LOG.info("handleStopButton -> stopService");
	}

	/**
	 * Broadcasts the stop action again before finishing, in case the alarm was never stopped
	 * through handleStopButton.
	 */
	protected void handleCloseButton() {
		sendBroadcast(new Intent(FIREALERT2_STOP_SERVICE_ACTION));
		this.finish();
	}

	protected void handlePositiveButton() {

	}

	protected void handleNegativeButton() {

	}

	/**
	 * The back key is consumed, so the alert can only be left through the Close path.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// do nothing
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands out the running service through its local binder, and clears the reference when the
	 * service disconnects.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((AlertService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	private void doBindService() {
		// Bind to the alert service without creating it
		bindService(new Intent(this, AlertService.class), mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Padding is read first and set again afterwards, because replacing the background drawable
	 * can reset a view's padding. setBackground exists only from Jelly Bean on, so older versions
	 * use setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	private void animateBorder(LinearLayout mLinearLayout, int mTransitionColor) {
		int mPaddingLeft = mLinearLayout.getPaddingLeft();
		int mPaddingRight = mLinearLayout.getPaddingRight();
		int mPaddingTop = mLinearLayout.getPaddingTop();
		int mPaddingBottom = mLinearLayout.getPaddingBottom();
		mTransitionDrawable = createTransitionDrawable(mTransitionColor);
		mTransitionDrawable.setCrossFadeEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mLinearLayout.setBackground(mTransitionDrawable);
		} else {
			mLinearLayout.setBackgroundDrawable(mTransitionDrawable);
		}
		mLinearLayout.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		// Posting starts the repeating border animation at once, and stopTimer removes it.
		mBorderAnimationHandler.post(mBorderAnimationTimer);
	}

	private void setTimeSinceAlert() {
		if (useCounter)
			mTimeSinceAlertHandler.post(mTimeSinceAlertTimer);
	}

	private void stopTimer() {
		mBorderAnimationHandler.removeCallbacks(mBorderAnimationTimer);
		mTimeSinceAlertHandler.removeCallbacks(mTimeSinceAlertTimer);
	}

	/**
	 * Toggles every 1000 ms with a 500 ms cross-fade. The first run has isSwitched false and so
	 * calls reverseTransition, then the next run calls startTransition, alternating between the
	 * trigger color and the transition color.
	 */
	final Runnable mBorderAnimationTimer = new Runnable() {
		private boolean isSwitched = false;

		public void run() {
			if (isSwitched) {
				mTransitionDrawable.startTransition(500);
				isSwitched = false;
			} else {
				mTransitionDrawable.reverseTransition(500);
				isSwitched = true;
			}
			mBorderAnimationHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Shows minutes and seconds since the chosen timestamp, refreshed every 500 ms. For example
	 * 125400 ms gives 125 seconds, which prints as 02:05. Minutes do not wrap, so 3725 seconds
	 * prints as 62:05. A timestamp in the future makes millis negative, which is flipped and
	 * prefixed, giving for example "- 00:03".
	 */
	final Runnable mTimeSinceAlertTimer = new Runnable() {
		public void run() {
			boolean isMinus = false;
			long millis = System.currentTimeMillis() - (alertScreenTime == RECEIVED_TIME ? mMessage.EVENT_TIMESTAMP : mMessage.MESSAGE_SENT_TIME);
			if (millis < 0) {
				millis *= -1;
				isMinus = true;
			}
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			mTextViewTimeSinceAlert.setText((isMinus ? "- " + String.format("%02d:%02d", minutes, seconds) : "" + String.format("%02d:%02d", minutes, seconds)));
			mTimeSinceAlertHandler.postDelayed(this, 500);
		}
	};

	private TransitionDrawable createTransitionDrawable(int mTransitionColor) {
		// The first layer is the trigger color and the second the given color, so the border fades
		// between them.
		return new TransitionDrawable(new Drawable[] { new ColorDrawable(mTriggerColor), new ColorDrawable(mTransitionColor) });
	}

	/**
	 * Does nothing unless surfaceCreated has opened the camera and read its parameters; the torch
	 * is switched by changing the flash mode on the cached parameters.
	 */
	private void turnFlashLightOn() {
		if (mCamera != null)
			if (mParameters != null) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(mParameters);
			}
	}

	private void turnFlashLightOff() {
		if (mCamera != null)
			if (mParameters != null) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParameters);
			}
	}

	/**
	 * Stops the preview, releases the camera and clears the field, so later torch broadcasts
	 * become no-ops.
	 */
	private void destroyFlashLight() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Waits one second before opening the camera. If opening or starting the preview throws, the
	 * camera is released and set to null, so the torch methods skip it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				mParameters = mCamera.getParameters();
			} catch (Exception e) {
				LOG.error("start Camera failed!", e);
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
			}
		}
	}

	/**
	 * Releasing the camera when the surface goes away keeps the device from being held while the
	 * screen is hidden.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		destroyFlashLight();
	}

	/**
	 * Held so unregisterFlashLightListener can remove the same instance and can tell whether it
	 * was ever registered.
	 */
	private BroadcastReceiver mFlashLightListener = null;

	private void registerFlashLightListener() {
		mFlashLightListener = new FlashlightReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FIREALERT2_FLASHLIGHT_ON);
		intentFilter.addAction(FIREALERT2_FLASHLIGHT_OFF);
		registerReceiver(mFlashLightListener, intentFilter);
	}

	private void unregisterFlashLightListener() {
		if (mFlashLightListener != null) {
			unregisterReceiver(mFlashLightListener);
			mFlashLightListener = null;
		}
	}

	/**
	 * Maps the two flashlight actions to switching the torch on or off; other actions are ignored.
	 */
	class FlashlightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FIREALERT2_FLASHLIGHT_ON))
				turnFlashLightOn();
			else if (intent.getAction().equals(FIREALERT2_FLASHLIGHT_OFF))
				turnFlashLightOff();
		}
	}
}

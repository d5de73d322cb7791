/*
 * Checkbox that keeps RemoteControlReceiver's component state in step with its checked value,
 * re-applying it on attach to an activity and after every click. The static enable and disable
 * methods also serve callers without an instance; both refill the shared static PackageManager and
 * ComponentName first.
 */
package de.melravo.android.firealert2.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import de.melravo.android.firealert2.RemoteControlReceiver;

public class EnableRemoteControlPreference extends CheckBoxPreference {

	/**
	 * Static, so shared by all instances and overwritten on each enable or disable call.
	 */
	private static PackageManager myPackageManager;
	private static ComponentName myComponentNameTasker;

	public EnableRemoteControlPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnableRemoteControlPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnableRemoteControlPreference(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		// Re-applying on attach corrects a receiver state that has drifted from the saved checkbox
		// whenever the screen is shown.
		checkStatus();
	}

	@Override
	protected void onClick() {
		super.onClick();
		// Runs after super.onClick so isChecked reflects the toggled value.
		checkStatus();
	}

	private void checkStatus() {
		if (isChecked()) {
			enableRemoteControl(getContext());
		} else {
			disableRemoteControl(getContext());
		}
	}

	private static void getReceiverComponents(Context myContext) {
		myPackageManager = myContext.getPackageManager();
		myComponentNameTasker = new ComponentName(myContext,
				RemoteControlReceiver.class);
	}

	public static void enableRemoteControl(Context myContext) {
		getReceiverComponents(myContext);
		// COMPONENT_ENABLED_STATE_DEFAULT returns the receiver to its manifest-declared state
		// rather than forcing it on; DONT_KILL_APP keeps the app process running through the
		// change.
		myPackageManager.setComponentEnabledSetting(myComponentNameTasker,
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);
	}

	public static void disableRemoteControl(Context myContext) {
		getReceiverComponents(myContext);
		myPackageManager.setComponentEnabledSetting(myComponentNameTasker,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}

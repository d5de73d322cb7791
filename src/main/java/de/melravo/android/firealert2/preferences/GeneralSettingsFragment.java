/*
 * Fragment form of the settings screen for API 11 and later: it inflates R.xml.preference, then
 * runs the same package probes and version check as the older path in GeneralSettings, delegating
 * each adjustment to that class's static setters. The two paths repeat the same steps, so they
 * stay alike only while both are edited together.
 */
package de.melravo.android.firealert2.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.melravo.android.firealert2.R;

/**
 * This class is needed to enable fragment specific PreferenceScreens
 */
@SuppressLint("NewApi")
public class GeneralSettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation must come first; findPreference below returns null for keys not yet added.
		addPreferencesFromResource(R.xml.preference);
		// getActivity() is usable here because a fragment is attached to its activity before
		// onCreate runs.
		final Context context = getActivity().getApplicationContext();
		final PackageManager packageManager = getActivity()
				.getPackageManager();
		EnableEmailPreference k9Mail = (EnableEmailPreference) findPreference(EnableEmailPreference.KEY_K9_MAIL);
		// A missing package makes getPackageInfo throw NameNotFoundException, which selects the
		// not-installed setup; e.g. with PACKAGE_K9_MAIL absent the email box is shown unchecked,
		// is no longer persisted, and its clicks go to startMarket.
		try {
			packageManager.getPackageInfo(EnableEmailPreference.PACKAGE_K9_MAIL,
					0);
			GeneralSettings.setK9MailPreference(k9Mail, true);
		} catch (NameNotFoundException e) {
			GeneralSettings.setK9MailPreference(k9Mail, false);
		}
		EnableNMAPreference nma = (EnableNMAPreference) findPreference(EnableNMAPreference.KEY_NOTIFY_MY_ANDROID);
		try {
			packageManager.getPackageInfo(
					EnableNMAPreference.PACKAGE_NOTIFY_MY_ANDROID, 0);
			GeneralSettings.setNmaPreference(nma, true);
		} catch (NameNotFoundException e) {
			GeneralSettings.setNmaPreference(nma, false);
		}
		EnableGoogleVoiceSMSPreference googleVoice = (EnableGoogleVoiceSMSPreference) findPreference(EnableGoogleVoiceSMSPreference.KEY_GOOGLE_VOICE);
		try {
			packageManager.getPackageInfo(
					EnableGoogleVoiceSMSPreference.PACKAGE_GOOGLE_VOICE, 0);
			GeneralSettings.setGoogleVoicePreference(context, googleVoice,
					true);
		} catch (NameNotFoundException e) {
			GeneralSettings.setGoogleVoicePreference(context, googleVoice,
					false);
		}
		// True from API 19 (JELLY_BEAN_MR2 is 18); then block SMS is made unavailable, while MMS
		// gets the available setup in both branches.
		final boolean isAndroidGreater43 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
		BlockSMSPreference blockSMS = (BlockSMSPreference) findPreference(BlockSMSPreference.KEY_BLOCK_SMS);
		EnableMMSPreference mms = (EnableMMSPreference) findPreference(EnableMMSPreference.KEY_MMS);
		if (isAndroidGreater43) {
			GeneralSettings.setBlockSMSPreference(blockSMS, false);
			GeneralSettings.setMMSPreference(mms, true);
		} else {
			GeneralSettings.setBlockSMSPreference(blockSMS, true);
			GeneralSettings.setMMSPreference(mms, true);
		}
	}
}

/*
 * Settings screen built from R.xml.preference: on API 11 and later it hosts
 * GeneralSettingsFragment in the content area, below that it inflates the screen itself and
 * applies the same adjustments. Those adjustments probe PackageManager for the email, NMA and
 * GOOGLE_VOICE packages and mark each matching preference available or not, then set up the
 * block-SMS and MMS preferences by platform version. The static setters are shared with the
 * fragment, and each needs a preference of the cast type under its key in the XML, or the cast or
 * call fails.
 */
package de.melravo.android.firealert2.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.melravo.android.firealert2.R;

/**
 * This class is used to display the actual Preference UI and some stuff around
 * it. Android API 11 (Honeycomb) enables fragment specific PreferenceScreens
 * (xml)
 */
public class GeneralSettings extends PreferenceActivity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Honeycomb and newer the fragment does all the setup, so the else branch repeats it
		// for older platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getFragmentManager()
					.beginTransaction()
					.replace(android.R.id.content, new GeneralSettingsFragment())
					.commit();
		} else {
			// Must come before every findPreference call, which finds preferences only once the
			// XML has been added.
			addPreferencesFromResource(R.xml.preference);
			final PackageManager packageManager = getPackageManager();
			EnableEmailPreference k9Mail = (EnableEmailPreference) findPreference(EnableEmailPreference.KEY_K9_MAIL);
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed.
			try {
				packageManager.getPackageInfo(
						EnableEmailPreference.PACKAGE_K9_MAIL, 0);
				setK9MailPreference(k9Mail, true);
			} catch (NameNotFoundException e) {
				setK9MailPreference(k9Mail, false);
			}
			EnableNMAPreference nma = (EnableNMAPreference) findPreference(EnableNMAPreference.KEY_NOTIFY_MY_ANDROID);
			try {
				packageManager.getPackageInfo(
						EnableNMAPreference.PACKAGE_NOTIFY_MY_ANDROID, 0);
				setNmaPreference(nma, true);
			} catch (NameNotFoundException e) {
				setNmaPreference(nma, false);
			}
			EnableGoogleVoiceSMSPreference googleVoice = (EnableGoogleVoiceSMSPreference) findPreference(EnableGoogleVoiceSMSPreference.KEY_GOOGLE_VOICE);
			try {
				packageManager.getPackageInfo(
						EnableGoogleVoiceSMSPreference.PACKAGE_GOOGLE_VOICE, 0);
				setGoogleVoicePreference(getApplicationContext(), googleVoice,
						true);
			} catch (NameNotFoundException e) {
				setGoogleVoicePreference(getApplicationContext(), googleVoice,
						false);
			}
			// From API 19 the block SMS option is shown
			// unavailable, while MMS is enabled on every version.
			final boolean isAndroidGreater43 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
			BlockSMSPreference blockSMS = (BlockSMSPreference) findPreference(BlockSMSPreference.KEY_BLOCK_SMS);
			EnableMMSPreference mms = (EnableMMSPreference) findPreference(EnableMMSPreference.KEY_MMS);
			// JELLY_BEAN_MR2 is API 18, so the flag is true from API 19 on; on API 18 itself
			// blockSMS stays available.
			if (isAndroidGreater43) {
				setBlockSMSPreference(blockSMS, false);
				setMMSPreference(mms, true);
			} else {
				setBlockSMSPreference(blockSMS, true);
				setMMSPreference(mms, true);
			}
		}
	}

	/**
	 * Available: installs separate checked and unchecked summaries and calls
	 * setEnabledAppearance(true). Unavailable: forces the box off and marks it so clicks are
	 * ignored.
	 */
	protected static void setBlockSMSPreference(BlockSMSPreference blockSMS,
			boolean isAvailable) {
		if (isAvailable) {
			blockSMS.setSummaryOn(R.string.preference_consume_sms_summary_on);
			blockSMS.setSummaryOff(R.string.preference_consume_sms_summary_off);
			blockSMS.setEnabledAppearance(true);
		} else {
			// setPersistent(false) precedes setChecked(false) so the forced unchecked state is
			// only shown, not written; in the reverse order the user's saved value would be
			// overwritten with false.
			blockSMS.setPersistent(false);
			blockSMS.setChecked(false);
			blockSMS.setEnabledAppearance(false);
			// The unavailable case sets a single summary instead of the on and off pair.
			blockSMS.setSummary(R.string.preference_consume_sms_summary);
		}
	}

	/**
	 * Same available/unavailable pattern applied to the MMS checkbox; both onCreate paths pass
	 * true.
	 */
	protected static void setMMSPreference(EnableMMSPreference mms,
			boolean isAvailable) {
		if (isAvailable) {
			mms.setSummaryOn(R.string.preference_mms_enable_summary_on);
			mms.setSummaryOff(R.string.preference_mms_enable_summary_off);
			mms.setEnabledAppearance(true);
		} else {
			mms.setPersistent(false);
			mms.setChecked(false);
			mms.setEnabledAppearance(false);
			mms.setSummary(R.string.preference_mms_enable_summary);
		}
	}

	/**
	 * Same pattern for the email checkbox; isInstalled comes from the getPackageInfo probe, and
	 * with false the box shows unchecked while its stored value stays as it was.
	 */
	protected static void setK9MailPreference(EnableEmailPreference k9Mail,
			boolean isInstalled) {
		if (isInstalled) {
			k9Mail.setSummaryOn(R.string.preference_email_enable_summary_on);
			k9Mail.setSummaryOff(R.string.preference_email_enable_summary_off);
			k9Mail.setEnabledAppearance(true);
		} else {
			k9Mail.setPersistent(false);
			k9Mail.setChecked(false);
			k9Mail.setEnabledAppearance(false);
			k9Mail.setSummary(R.string.preference_email_enable_summary);
		}
	}

	/**
	 * Same pattern for the NMA checkbox, driven by the PACKAGE_NOTIFY_MY_ANDROID probe.
	 */
	protected static void setNmaPreference(EnableNMAPreference nma,
			boolean isInstalled) {
		if (isInstalled) {
			nma.setSummaryOn(R.string.preference_nma_enable_summary_on);
			nma.setSummaryOff(R.string.preference_nma_enable_summary_off);
			nma.setEnabledAppearance(true);
		} else {
			nma.setPersistent(false);
			nma.setChecked(false);
			nma.setEnabledAppearance(false);
			nma.setSummary(R.string.preference_nma_enable_summary);
		}
	}

	/**
	 * Same pattern for the GOOGLE_VOICE checkbox, driven by the PACKAGE_GOOGLE_VOICE probe.
	 */
	protected static void setGoogleVoicePreference(Context context,
			EnableGoogleVoiceSMSPreference googleVoice, boolean isInstalled) {
		if (isInstalled) {
			googleVoice
					.setSummaryOn(R.string.preference_google_voice_sms_enable_summary_on);
			googleVoice
					.setSummaryOff(R.string.preference_google_voice_sms_enable_summary_off);
			googleVoice.setEnabledAppearance(true);
		} else {
			googleVoice.setPersistent(false);
			googleVoice.setChecked(false);
			googleVoice.setEnabledAppearance(false);
			googleVoice
					.setSummary(R.string.preference_google_voice_sms_enable_summary);
		}
	}
}

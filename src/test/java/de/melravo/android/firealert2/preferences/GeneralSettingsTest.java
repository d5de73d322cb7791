/*
 * Tests the general settings screen the way a user meets it. open launches GeneralSettings and
 * takes the preference fragment from the content frame. position finds a preference's row in that
 * fragment's list. click performs an item click on the row and idles the main looper so the
 * listeners run. looksEnabled reads the enabled state of a freshly built row's title. The tests
 * check stored preference values, the static isChecked helpers, widget and log-level broadcasts,
 * market intents, toasts and the remote-control receiver's component state. open must run first,
 * because every helper reads fragment.
 */
package de.melravo.android.firealert2.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.qos.logback.classic.Level;
import de.melravo.android.firealert2.FireAlert2;
import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.RemoteControlReceiver;
import de.melravo.android.firealert2.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set by open; position, list, click and looksEnabled all depend on it.
	 */
	private PreferenceFragment fragment;

	/** Opens GeneralSettings as the app does and returns its preference fragment. */
	private PreferenceFragment open() {
		GeneralSettings activity = Robolectric.setupActivity(GeneralSettings.class);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		return fragment;
	}

	private int position(String key) {
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches by identity against the fragment's preference object. A key without a
			// visible row throws, so a call alone proves the row is shown.
			if (adapter.getItem(i) == fragment.findPreference(key)) return i;
		}
		throw new AssertionError("no row for " + key);
	}

	private ListView list() {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** Clicks the preference's row in the settings list, as the user does. */
	private void click(String key) {
		int i = position(key);
		ListAdapter adapter = list().getAdapter();
		// Passes the real row view, position and id, so the list's click reaches the preference
		// exactly as a tap would.
		list().performItemClick(adapter.getView(i, null, list()), i, adapter.getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean looksEnabled(String key) {
		int i = position(key);
		// A disabled preference renders its title disabled, so the title's state is the greyed
		// look.
		return list().getAdapter().getView(i, null, list()).findViewById(android.R.id.title).isEnabled();
	}

	/**
	 * True when any broadcast sent so far was an app-widget update aimed at Widget.
	 */
	private boolean widgetUpdated() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
					&& i.getComponent().getClassName().equals(Widget.class.getName())) return true;
		}
		return false;
	}

	@Test
	public void showsThePreferenceScreenThroughItsFragment() {
		open();
		assertTrue(fragment instanceof GeneralSettingsFragment);
		// Each pair is a key and the simple class name of the preference it must use.
		String[][] keys = { { "preference_enable_key", "EnablePreference" },
				{ "preference_sms_enable_key", "EnableSMSPreference" },
				{ "preference_mms_enable_key", "EnableMMSPreference" },
				{ "preference_consume_sms_key", "BlockSMSPreference" },
				{ "preference_call_enable_key", "EnableCallPreference" },
				{ "preference_email_enable_key", "EnableEmailPreference" },
				{ "preference_nma_enable_key", "EnableNMAPreference" },
				{ "preference_google_voice_sms_enable_key", "EnableGoogleVoiceSMSPreference" },
				{ "preference_volume_mode_key", "VolumeModePreference" },
				{ "preference_remote_control_key", "EnableRemoteControlPreference" },
				{ "preference_log_key", "EnableLogPreference" },
				{ "preference_widget_mode_key", "ListPreference" },
				{ "tts_exclude_characters", "EditTextPreference" } };
		for (String[] k : keys) {
			assertEquals(k[0], k[1], fragment.findPreference(k[0]).getClass().getSimpleName());
			// Also fails the test if the preference has no row in the list.
			position(k[0]);
		}
	}

	@Test
	public void modulesSwitchOnAndOff() {
		open();
		// These modules start switched on, so one click each turns them off.
		click("preference_sms_enable_key");
		click("preference_call_enable_key");
		click("preference_mms_enable_key");
		assertFalse(EnableSMSPreference.isSMSChecked(app));
		assertFalse(EnableCallPreference.isCallChecked(app));
		assertFalse(EnableMMSPreference.isMMSChecked(app));
		click("preference_sms_enable_key");
		assertTrue(EnableSMSPreference.isSMSChecked(app));

		// Turning the master switch off also broadcasts a widget update.
		click("preference_enable_key");
		assertFalse(EnablePreference.isFireAlert2Checked(app));
		assertTrue(widgetUpdated());
	}

	@Test
	public void installedMailAndPushAppsAreAvailable() {
		// Installs the three packages the app-dependent switches look for, so those rows are
		// enabled.
		for (String p : new String[] { "com.fsck.k9", "com.usk.app.notifymyandroid", "com.google.android.apps.googlevoice" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = p;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		open();
		for (String key : new String[] { "preference_email_enable_key", "preference_nma_enable_key",
				"preference_google_voice_sms_enable_key" }) {
			// Each row is enabled, and a click stores true without starting any activity.
			assertTrue(key, looksEnabled(key));
			click(key);
			assertTrue(key, prefs.getBoolean(key, false));
		}
		assertTrue(EnableEmailPreference.isEmailChecked(app));
		assertTrue(EnableNMAPreference.isNMAChecked(app));
		assertTrue(EnableGoogleVoiceSMSPreference.isGoogleVoiceSMSChecked(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void missingAppsAreGreyedAndOpenTheMarket() {
		// A stored value stays untouched; the screen only shows it unchecked.
		prefs.edit().putBoolean("preference_email_enable_key", true).commit();
		open();
		EnableEmailPreference k9 = (EnableEmailPreference) fragment.findPreference("preference_email_enable_key");
		assertFalse(k9.isChecked());
		assertFalse(looksEnabled("preference_email_enable_key"));
		assertEquals(app.getString(R.string.preference_email_enable_summary), k9.getSummary());

		// A click on a missing app's row opens its market page, but the checkbox stays unchecked
		// and the stored true is not changed.
		click("preference_email_enable_key");
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fsck.k9", market.getDataString());
		assertFalse(k9.isChecked());
		assertTrue(prefs.getBoolean("preference_email_enable_key", false));

		click("preference_google_voice_sms_enable_key");
		assertEquals("market://details?id=com.google.android.apps.googlevoice",
				shadowOf(app).getNextStartedActivity().getDataString());

		// Nothing can show a market page: a toast names the package.
		shadowOf(app).checkActivities(true);
		click("preference_nma_enable_key");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("com.usk.app.notifymyandroid"));
		// When the toast is shown instead, the stored value stays false.
		assertFalse(prefs.getBoolean("preference_nma_enable_key", false));
	}

	@Test
	public void blockSmsIsUnavailableAboveApi18() {
		prefs.edit().putBoolean("preference_consume_sms_key", true).commit();
		open();
		BlockSMSPreference block = (BlockSMSPreference) fragment.findPreference("preference_consume_sms_key");
		// On the SDK these tests run on, the switch shows unchecked and disabled even though true
		// is stored.
		assertFalse(block.isChecked());
		assertFalse(looksEnabled("preference_consume_sms_key"));
		assertEquals(app.getString(R.string.preference_consume_sms_summary), block.getSummary());
		// Clicking the disabled row starts nothing and leaves the stored value as it was.
		click("preference_consume_sms_key");
		assertFalse(block.isChecked());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(prefs.getBoolean("preference_consume_sms_key", false));
	}

	@Test
	public void logSwitchSetsTheRootLogLevel() {
		assertTrue(app instanceof FireAlert2);
		ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		// Logging is off by default, so the root logger starts at OFF.
		assertEquals(Level.OFF, root.getLevel());
		open();
		click("preference_log_key");
		// The newest broadcast is the log-level change, and it carries true for the enabled state.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(FireAlert2.LOG_LEVEL_CHANGED, sent.getAction());
		assertTrue(sent.getBooleanExtra(FireAlert2.LOG_LEVEL, false));
		assertEquals(Level.TRACE, root.getLevel());
		click("preference_log_key");
		assertEquals(Level.OFF, root.getLevel());
		assertFalse(EnableLogPreference.isLogChecked(app));
	}

	@Test
	public void remoteControlSwitchTogglesTheReceiver() {
		PackageManager pm = app.getPackageManager();
		ComponentName receiver = new ComponentName(app, RemoteControlReceiver.class);
		// The stored state is applied when the screen opens.
		prefs.edit().putBoolean("preference_remote_control_key", false).commit();
		open();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
		// While the receiver is disabled, no receiver matches the RC_IN action.
		assertTrue(pm.queryBroadcastReceivers(new Intent("de.melravo.android.firealert2.RC_IN"), 0).isEmpty());
		click("preference_remote_control_key");
		// Switching it on restores the default state, so the manifest's setting applies again and
		// one receiver matches.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));
		assertEquals(1, pm.queryBroadcastReceivers(new Intent("de.melravo.android.firealert2.RC_IN"), 0).size());
		click("preference_remote_control_key");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
	}

	@Test
	public void volumeModeShowsItsSummary() {
		open();
		Preference volume = fragment.findPreference("preference_volume_mode_key");
		// The summary is the chosen entry's label, a dash, and that entry's own summary text.
		assertEquals("Normal - " + app.getString(R.string.preference_volume_mode_normal_summary), volume.getSummary());
		// Opening the screen alone already broadcasts a widget update.
		assertTrue(widgetUpdated());

		// Picking "Silent" in its dialog stores "1" and updates the summary.
		click("preference_volume_mode_key");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		// Row 0 of the dialog is Silent, which stores "1".
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs.getString("preference_volume_mode_key", null));
		assertEquals("Silent - " + app.getString(R.string.preference_volume_mode_silent_summary), volume.getSummary());
	}
}

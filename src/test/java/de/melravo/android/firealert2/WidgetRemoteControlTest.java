/*
 * Checks the home-screen widget's text and icon as the volume mode, the general switch, widget
 * taps, the settings screen and remote-control broadcasts change. Host forwards provider-wide
 * updates to every placed widget id, so an update the app sends for its provider lands in the
 * views getViewFor returns. Each test creates a widget, which runs the provider's update for the
 * new id, then changes state by one path and reads back label and icon through shown. The field id
 * always holds the widget created last, and every read goes to it.
 */
package de.melravo.android.firealert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.melravo.android.firealert2.preferences.GeneralSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Home-screen widget and remote control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetRemoteControlTest.Host.class)
public class WidgetRemoteControlTest {

	/**
	 * The home screen's side, which Robolectric leaves out: an update for the provider reaches each
	 * of its placed widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Uses the id-array overload, which stores the views for each id placed for that
			// provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Context c;
	private ShadowAppWidgetManager host;
	/**
	 * The widget that shown, tap and remote read; each createWidget replaces it.
	 */
	private int id;

	@Before
	public void setUp() {
		c = RuntimeEnvironment.getApplication();
		host = shadowOf(AppWidgetManager.getInstance(c));
	}

	private void pref(String key, Object value) {
		// Only Boolean and String values occur; anything else fails the String cast.
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, (String) value).commit();
		}
	}

	/** Text and icon the widget shows, e.g. "Quiet ic_firealert2_orange". */
	private String shown() {
		View v = host.getViewFor(id);
		// The drawable's resource id gives its entry name, such as "ic_firealert2_orange", so the
		// icon can be compared as text.
		int icon = shadowOf(((ImageView) v.findViewById(R.id.WidgetImage)).getDrawable()).getCreatedFromResId();
		return ((TextView) v.findViewById(R.id.WidgetText)).getText() + " " + c.getResources().getResourceEntryName(icon);
	}

	private String tap() {
		// Clicking the layout fires the intent set on the widget; idling lets its handling run and
		// refresh the views before shown reads them.
		host.getViewFor(id).findViewById(R.id.WidgetLayout).performClick();
		ShadowLooper.idleMainLooper();
		return shown();
	}

	private String remote(String mode) {
		// Delivered as the system does, to the receivers PackageManager resolves: Robolectric's
		// own delivery ignores a disabled manifest receiver.
		Intent rc = new Intent("de.melravo.android.firealert2.RC_IN").putExtra("MODE", mode);
		for (ResolveInfo r : c.getPackageManager().queryBroadcastReceivers(rc, 0)) {
			// An explicit class name sends to each resolved receiver; none is sent when none
			// resolves.
			c.sendBroadcast(new Intent(rc).setClassName(c, r.activityInfo.name));
		}
		ShadowLooper.idleMainLooper();
		return shown();
	}

	private PreferenceFragment settings() {
		GeneralSettings activity = Robolectric.setupActivity(GeneralSettings.class);
		ShadowLooper.idleMainLooper();
		// The settings fragment is placed in the content frame.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private void click(PreferenceFragment f, String key) {
		Preference p = f.findPreference(key);
		// Acts like a user click: a list preference opens its dialog, a checkbox toggles.
		p.performClick(f.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void widgetShowsState() {
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Normal ic_firealert2", shown());
		// A preference write alone does not refresh the widget, so a new one is created after each
		// change.
		pref("preference_volume_mode_key", "2");
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Quiet ic_firealert2_orange", shown());
		pref("preference_volume_mode_key", "1");
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Silent ic_firealert2_blue", shown());
		pref("preference_enable_key", false);
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Off ic_firealert2_grey", shown());
		// widget mode 1 knows no "off": it keeps showing the volume mode
		pref("preference_widget_mode_key", "1");
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Silent ic_firealert2_blue", shown());
	}

	@Test
	public void tapCyclesInWidgetMode1() {
		pref("preference_widget_mode_key", "1");
		id = host.createWidget(Widget.class, R.layout.widget);
		// In mode 1 a tap steps Normal to Silent to Quiet and back to Normal.
		assertEquals("Silent ic_firealert2_blue", tap());
		assertEquals("Quiet ic_firealert2_orange", tap());
		assertEquals("Normal ic_firealert2", tap());
		assertEquals("Silent ic_firealert2_blue", tap());
	}

	@Test
	public void tapCyclesInWidgetMode2() {
		pref("preference_enable_key", false);
		id = host.createWidget(Widget.class, R.layout.widget);
		assertEquals("Off ic_firealert2_grey", shown());
		// In mode 2 "Off" is part of the cycle, and stepping back to it writes the general switch
		// false.
		assertEquals("Silent ic_firealert2_blue", tap());
		assertEquals("Quiet ic_firealert2_orange", tap());
		assertEquals("Normal ic_firealert2", tap());
		assertEquals("Off ic_firealert2_grey", tap());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getBoolean("preference_enable_key", true));
	}

	@Test
	public void enabledBroadcastAndSettingsRefreshIt() {
		id = host.createWidget(Widget.class, R.layout.widget);
		pref("preference_volume_mode_key", "2");
		// The volume mode changed without a refresh; the enabled broadcast alone must bring
		// "Quiet" to the widget.
		c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowLooper.idleMainLooper();
		assertEquals("Quiet ic_firealert2_orange", shown());

		PreferenceFragment f = settings();
		click(f, "preference_volume_mode_key");
		// The dialog's first entry is Silent, and choosing it must refresh the widget.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Silent ic_firealert2_blue", shown());
		// The switch starts on, so this click turns it off.
		click(f, "preference_enable_key");
		assertEquals("Off ic_firealert2_grey", shown());
	}

	@Test
	public void remoteControlSwitchesAndRefreshes() {
		id = host.createWidget(Widget.class, R.layout.widget);
		// Each command changes the state and refreshes the widget at once; "enable" returns to the
		// volume mode, here Normal.
		assertEquals("Off ic_firealert2_grey", remote("disable"));
		assertEquals("Normal ic_firealert2", remote("enable"));
		assertEquals("Silent ic_firealert2_blue", remote("silent"));
		assertEquals("Quiet ic_firealert2_orange", remote("quiet"));
		assertEquals("Normal ic_firealert2", remote("normal"));
	}

	@Test
	public void remoteControlOffIgnoresIt() {
		id = host.createWidget(Widget.class, R.layout.widget);
		PreferenceFragment f = settings();
		// With the remote control switched off, "disable" changes neither the widget nor the
		// general switch.
		click(f, "preference_remote_control_key");
		assertEquals("Normal ic_firealert2", remote("disable"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(c).getBoolean("preference_enable_key", false));
		// on again: back to the manifest state, which takes it
		click(f, "preference_remote_control_key");
		assertEquals("Off ic_firealert2_grey", remote("disable"));
	}
}

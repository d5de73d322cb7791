/*
 * Robolectric tests of the trigger list screen. Each test seeds message and call triggers into the
 * database through the data helpers, starts the activity, and then drives the slide menu, the
 * filter and add dialogs, row taps, long-press context menus and the confirm dialog. They check
 * the visible rows, toasts, stored records and the intents of the dialogs the screen starts.
 * idle() runs pending main-looper work before any view is read, and nearly every helper calls it,
 * so lists and dialogs are current. The static helpers ctx, idle, has, click and dialog are shared
 * with TriggerDialogsTest.
 */
package de.melravo.android.firealert2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TriggerSettingsTest {

	/**
	 * Both fields are set by start(). act is reassigned after each recreate(), because the old
	 * instance is gone.
	 */
	private ActivityController<TriggerSettings> controller;
	private TriggerSettings act;

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Seeds one message trigger straight into the database. It must run before start() so the list
	 * loads it.
	 */
	static void sms(String name, boolean on) {
		MessageConfigurationVO c = new MessageConfigurationVO();
		c.TRIGGER_NAME = name;
		c.TRIGGER_SENDER = "112";
		c.TRIGGER_SUBJECT_BODY_INCL = "fire";
		c.TRIGGER_STATUS = on;
		c.TRIGGER_PRIORITY = 3;
		c.TRIGGER_SOUND = "";
		c.TRIGGER_VIBRATION = c.TRIGGER_FLASHLIGHT = "0,0";
		c.TRIGGER_SCHEDULER_WEEKDAYS = "true;true;true;true;true;true;true";
		DataHelperMessageConfiguration.insertMessageTrigger(ctx(), c);
	}

	static void call(String name, boolean on) {
		call(name, on, "0815");
	}

	/**
	 * The sender may be a contact URI, which lets the list show its missing-contact text.
	 */
	static void call(String name, boolean on, String sender) {
		CallConfigurationVO c = new CallConfigurationVO();
		c.TRIGGER_NAME = name;
		c.TRIGGER_SENDER = sender;
		c.TRIGGER_STATUS = on;
		c.TRIGGER_SOUND = "";
		c.TRIGGER_VIBRATION = c.TRIGGER_FLASHLIGHT = "0,0";
		c.TRIGGER_SCHEDULER_WEEKDAYS = "true;true;true;true;true;true;true";
		DataHelperCallConfiguration.insertCallTrigger(ctx(), c);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A depth-first search for any TextView, at any depth, whose text equals the given string
	 * exactly.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Taps the list row showing the text, as a finger does. */
	static void click(ListView l, String text) {
		// Rows exist only after layout, so the looper runs before children are scanned.
		idle();
		for (int i = 0; i < l.getChildCount(); i++) {
			if (has(l.getChildAt(i), text)) {
				// Child indices count only visible rows, so the first visible position is added to
				// get the adapter position.
				int p = l.getFirstVisiblePosition() + i;
				l.performItemClick(l.getChildAt(i), p, l.getAdapter().getItemId(p));
				idle();
				return;
			}
		}
		// Reached only when no visible row holds the text.
		fail("no row " + text);
	}

	static AlertDialog dialog() {
		idle();
		// Returns the most recently shown dialog, which tests take to be the one the last click
		// opened.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void start() {
		controller = Robolectric.buildActivity(TriggerSettings.class).setup();
		act = controller.get();
		idle();
	}

	private ListView list() {
		return act.findViewById(R.id.trigger_list);
	}

	/**
	 * Reads only the rows currently laid out, in display order.
	 */
	private List<String> names() {
		idle();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++) {
			r.add(((TextView) list().getChildAt(i).findViewById(R.id.trigger_name)).getText().toString());
		}
		return r;
	}

	private void slideMenu(int entry) {
		click((ListView) act.findViewById(R.id.ListViewMenu), act.getString(entry));
	}

	/** Long-presses the trigger row and picks the context menu entry. */
	private void contextMenu(String trigger, int entry) {
		for (int i = 0; i < list().getChildCount(); i++) {
			// Every visible row that contains the trigger text gets a long press.
			if (has(list().getChildAt(i), trigger)) list().getChildAt(i).performLongClick();
		}
		// The long press opens a list dialog, and the entry is picked by its label.
		click(dialog().getListView(), act.getString(entry));
	}

	private String category() {
		return ((TextView) act.findViewById(R.id.trigger_category)).getText().toString();
	}

	private static String smsName(int i) {
		return DataHelperMessageConfiguration.getAllTriggerList(ctx()).get(i).TRIGGER_NAME;
	}

	@Test
	public void listsTriggersByNameWithTheFilter() {
		// Names sort without regard to case: "alpha", "beta", "Zeta".
		sms("Zeta", true);
		sms("beta", false);
		call("alpha", true, "content://com.android.contacts/data/5");
		start();
		assertEquals(Arrays.asList("alpha", "beta", "Zeta"), names());
		assertEquals("All triggers", category());
		// No contacts provider is registered here, so the URI sender cannot be resolved and shows
		// the fallback text.
		assertTrue(has(list().getChildAt(0), "Sender: (contact not available)"));
		assertTrue(has(list().getChildAt(1), "Sender: 112"));

		slideMenu(R.string.menuFilter);
		click(dialog().getListView(), act.getString(R.string.context_menu_type_call));
		assertEquals(Arrays.asList("alpha"), names());
		assertEquals("Call triggers", category());
		// After recreate() the call filter is still applied.
		act = controller.recreate().get();
		assertEquals(Arrays.asList("alpha"), names());

		slideMenu(R.string.menuFilter);
		click(dialog().getListView(), act.getString(R.string.context_menu_type_sms_mms));
		assertEquals(Arrays.asList("beta", "Zeta"), names());
		assertEquals("Message triggers", category());

		slideMenu(R.string.menuFilterShowAll);
		// Show all removes the filter, so all three triggers return.
		assertEquals(3, names().size());
	}

	@Test
	public void addStartsTheDialogOfTheChosenType() {
		start();
		slideMenu(R.string.add_trigger);
		click(dialog().getListView(), act.getString(R.string.context_menu_type_sms_mms));
		IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TriggerConfigDialogSmsMms.class.getName(), started.intent.getComponent().getClassName());
		// Request code 0 is used for message dialogs and 1 for call dialogs. A new trigger carries
		// no configuration extra.
		assertEquals(0, started.requestCode);
		assertNull(started.intent.getSerializableExtra("trigger_configuration"));

		slideMenu(R.string.add_trigger);
		click(dialog().getListView(), act.getString(R.string.context_menu_type_call));
		started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TriggerConfigDialogCall.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
	}

	@Test
	public void editOpensTheTriggerByClickOrContextMenu() {
		sms("Zeta", true);
		call("alpha", true);
		start();
		// A plain tap opens the edit dialog and passes the stored trigger under the configuration
		// key.
		click(list(), "alpha");
		IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TriggerConfigDialogCall.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("alpha", ((CallConfigurationVO) started.intent.getSerializableExtra("trigger_configuration")).TRIGGER_NAME);

		contextMenu("Zeta", R.string.edit);
		started = shadowOf(act).getNextStartedActivityForResult();
		// The context-menu Edit of a message trigger uses the same request code 0 as adding one.
		assertEquals(0, started.requestCode);
		MessageConfigurationVO c = (MessageConfigurationVO) started.intent.getSerializableExtra("trigger_configuration");
		assertEquals("Zeta", c.TRIGGER_NAME);
		assertEquals("fire", c.TRIGGER_SUBJECT_BODY_INCL);
	}

	@Test
	public void copyAddsADisabledCopyOf() {
		sms("Zeta", true);
		call("alpha", true);
		start();
		contextMenu("Zeta", R.string.copy);
		assertEquals("Zeta copied", ShadowToast.getTextOfLatestToast());
		// The copy is named "Copy of" plus the original name and takes its sorted place in the
		// list.
		assertEquals(Arrays.asList("alpha", "Copy of Zeta", "Zeta"), names());
		MessageConfigurationVO copy = DataHelperMessageConfiguration.getAllTriggerList(ctx()).get(0);
		assertEquals("Copy of Zeta", copy.TRIGGER_NAME);
		// The copy is stored disabled but keeps the other fields, such as the keywords.
		assertFalse(copy.TRIGGER_STATUS);
		assertEquals("fire", copy.TRIGGER_SUBJECT_BODY_INCL);

		contextMenu("alpha", R.string.copy);
		List<CallConfigurationVO> calls = DataHelperCallConfiguration.getAllTriggerList(ctx());
		assertEquals(2, calls.size());
		// The call copy is the second stored call trigger and is likewise disabled.
		assertFalse(calls.get(1).TRIGGER_STATUS);
		assertEquals("Copy of alpha", calls.get(1).TRIGGER_NAME);
	}

	@Test
	public void enableAndDisableFlipTheStatus() {
		sms("Zeta", true);
		call("alpha", false);
		start();
		contextMenu("Zeta", R.string.disable);
		assertEquals("Zeta disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(DataHelperMessageConfiguration.getAllTriggerList(ctx()).get(0).TRIGGER_STATUS);
		contextMenu("Zeta", R.string.enable);
		assertTrue(DataHelperMessageConfiguration.getAllTriggerList(ctx()).get(0).TRIGGER_STATUS);

		contextMenu("alpha", R.string.enable);
		assertEquals("alpha enabled", ShadowToast.getTextOfLatestToast());
		// getActiveTriggerList counts only enabled call triggers, so the single one is now on.
		assertEquals(1, DataHelperCallConfiguration.getActiveTriggerList(ctx()).size());
	}

	@Test
	public void deleteOnlyAfterTheConfirmDialog() {
		sms("Zeta", true);
		call("alpha", true);
		start();
		contextMenu("Zeta", R.string.delete);
		AlertDialog confirm = dialog();
		assertTrue(has(confirm.getWindow().getDecorView(), "Delete trigger \"Zeta\"?"));
		// The negative button keeps the trigger, so the count stays at 1.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, DataHelperMessageConfiguration.getAllTriggerList(ctx()).size());

		contextMenu("Zeta", R.string.delete);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, DataHelperMessageConfiguration.getAllTriggerList(ctx()).size());
		assertEquals("Zeta deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("alpha"), names());

		contextMenu("alpha", R.string.delete);
		// dialog() then returns the confirm dialog as rebuilt after recreation. Its positive
		// button still deletes the pending trigger.
		act = controller.recreate().get(); // the device turns while the dialog is open
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, DataHelperCallConfiguration.getAllTriggerList(ctx()).size());
	}

	/** Runs the dialog TriggerSettings started, lets it edit, and hands its result back. */
	private void runDialog(Class<? extends Activity> type, String name, boolean save) {
		// The screen's pending request intent is both the dialog's input and the key for returning
		// its result.
		IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		Activity d = Robolectric.buildActivity(type, started.intent).setup().get();
		((EditText) d.findViewById(R.id.trigger_name)).setText(name);
		((EditText) d.findViewById(R.id.trigger_sender)).setText("0815");
		// Cancel returns without a configuration, so the screen must store nothing.
		d.findViewById(save ? R.id.button_save : R.id.button_cancel).performClick();
		shadowOf(act).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle();
	}

	@Test
	public void dialogResultsAreStoredAndCancelChangesNothing() {
		sms("Zeta", true);
		start();
		slideMenu(R.string.add_trigger);
		click(dialog().getListView(), act.getString(R.string.context_menu_type_call));
		runDialog(TriggerConfigDialogCall.class, "Station", true);
		assertEquals("Station saved", ShadowToast.getTextOfLatestToast());
		// A saved new call trigger is inserted with the typed sender.
		assertEquals("0815", DataHelperCallConfiguration.getAllTriggerList(ctx()).get(0).TRIGGER_SENDER);
		assertEquals(Arrays.asList("Station", "Zeta"), names());

		click(list(), "Zeta");
		runDialog(TriggerConfigDialogSmsMms.class, "Zulu", true);
		// Editing replaces the stored message trigger instead of adding one, and it keeps the
		// keywords the dialog did not touch.
		assertEquals(1, DataHelperMessageConfiguration.getAllTriggerList(ctx()).size());
		assertEquals("Zulu", smsName(0));
		assertEquals("fire", DataHelperMessageConfiguration.getAllTriggerList(ctx()).get(0).TRIGGER_SUBJECT_BODY_INCL);

		click(list(), "Zulu");
		runDialog(TriggerConfigDialogSmsMms.class, "Other", false);
		click(list(), "Station");
		runDialog(TriggerConfigDialogCall.class, "Other", false);
		// Both cancelled edits left the stored names unchanged.
		assertEquals("Zulu", smsName(0));
		assertEquals("Station", DataHelperCallConfiguration.getAllTriggerList(ctx()).get(0).TRIGGER_NAME);
		assertEquals(Arrays.asList("Station", "Zulu"), names());
	}
}

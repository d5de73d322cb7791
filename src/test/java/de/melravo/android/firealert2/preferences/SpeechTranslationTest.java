/*
 * Exercises the speech-translation list and its edit dialog. start builds
 * SpeechTranslationListActivity and waits until the rows on screen match the database, because the
 * list loads on a loader thread. shows polls for this, idling the main looper between tries, and
 * fails if the rows never match. Tests act through the action bar, row clicks, the long-press
 * context menu, action-mode items, swipe gestures and the undo popup. They compare shown(), the
 * visible rows as "short=long", with stored(), the database rows in the same format. edit
 * completes the round trip of the edit activity that the list started for a result.
 */
package de.melravo.android.firealert2.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.model.TranslationVO;
import de.melravo.android.firealert2.widgets.DeleteSwipeListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechTranslationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start; list, contextMenu, edit and the assertions all read it.
	 */
	private SpeechTranslationListActivity activity;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void add(String shortText, String longText) {
		TranslationVO t = new TranslationVO();
		t.SHORT = shortText;
		t.LONG = longText;
		DataHelperTranslation.insertTranslation(app, t);
	}

	private void start(Intent intent) throws InterruptedException {
		activity = Robolectric.buildActivity(SpeechTranslationListActivity.class, intent).setup().get();
		shows(stored());
	}

	private DeleteSwipeListView list() {
		return (DeleteSwipeListView) activity.findViewById(android.R.id.list);
	}

	/** The list loads on a loader thread: waits until it shows the given rows. */
	private void shows(List<String> rows) throws InterruptedException {
		// Gives up after 1000 tries of 10 ms, about 10 s, and then lets the assertion report the
		// difference.
		for (int i = 0; i < 1000 && !shown().equals(rows); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(rows, shown());
	}

	private List<String> shown() {
		List<String> texts = new ArrayList<String>();
		// Reads only the child views on screen, which covers the short lists these tests use.
		for (int i = 0; i < list().getChildCount(); i++) {
			texts.add(((TextView) list().getChildAt(i).findViewById(R.id.textShort)).getText() + "="
					+ ((TextView) list().getChildAt(i).findViewById(R.id.textLong)).getText());
		}
		return texts;
	}

	private List<String> stored() {
		List<String> texts = new ArrayList<String>();
		for (TranslationVO t : DataHelperTranslation.getTranslationList(app)) texts.add(t.SHORT + "=" + t.LONG);
		return texts;
	}

	/** Long-presses a row and picks an entry of its context menu (0 edit, 1 select, 2 delete). */
	private void contextMenu(int row, int entry) {
		// The long press opens the context menu as the latest dialog; the item click uses a null
		// view and the entry's adapter id.
		list().getChildAt(row).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(null, entry, menu.getAdapter().getItemId(entry));
		idle();
	}

	private AlertDialog confirm(String message) {
		// Idles first so the confirmation dialog has been shown before it is read.
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Fills in the edit dialog started for a result, saves it and hands its result back. */
	private SpeechTranslationEditActivity edit(String shortText, String longText) {
		// Fails unless the preceding action started an activity for a result, and that activity is
		// the edit dialog.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SpeechTranslationEditActivity.class.getName(), started.intent.getComponent().getClassName());
		SpeechTranslationEditActivity dialog = Robolectric.buildActivity(SpeechTranslationEditActivity.class, started.intent).setup().get();
		((EditText) dialog.findViewById(R.id.editTextShort)).setText(shortText);
		((EditText) dialog.findViewById(R.id.editTextLong)).setText(longText);
		Button save = (Button) dialog.findViewById(R.id.button_save);
		// Incomplete input disables save, so the dialog is cancelled instead and returns its
		// cancelled result.
		if (save.isEnabled()) save.performClick();
		else dialog.findViewById(R.id.button_cancel).performClick();
		assertTrue(dialog.isFinishing());
		// Delivers the dialog's result code and intent to the list with the original request, as
		// the framework would.
		shadowOf(activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
		return dialog;
	}

	/** The view of an item in the action mode's bar. */
	private ActionMenuItemView actionItem(View view, int id) {
		// Depth-first search of the decor view; returns null when the item has no view, for
		// example when it is hidden.
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) return (ActionMenuItemView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuItemView found = actionItem(((ViewGroup) view).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	private void swipe(int row, float fraction) {
		View v = list().getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A positive fraction starts 10 px from the left and moves right; a negative one starts 10
		// px from the right edge and moves left.
		float x = fraction > 0 ? 10 : list().getWidth() - 10;
		// With width 400 and fraction 0.8 the points are 10, 90 and 330.
		float[] xs = { x, x + list().getWidth() * fraction / 4, x + list().getWidth() * fraction };
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[1], y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, xs[2], y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[2], y, 0));
		// Lets 400 ms of main-thread time pass so the swipe's posted work and animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void settingsOpenTheTranslationList() throws Exception {
		add("zz", "zulu");
		add("FW", "fire brigade");
		GeneralSettings settings = Robolectric.setupActivity(GeneralSettings.class);
		idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView prefs = (ListView) fragment.getView().findViewById(android.R.id.list);
		ListAdapter adapter = prefs.getAdapter();
		// Clicks every row that carries an intent; the first activity started must be the
		// translation list.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && ((Preference) adapter.getItem(i)).getIntent() != null) {
				prefs.performItemClick(adapter.getView(i, null, prefs), i, adapter.getItemId(i));
			}
		}
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(SpeechTranslationListActivity.class.getName(), opened.getComponent().getClassName());
		start(opened);
		assertEquals(List.of("FW=fire brigade", "zz=zulu"), shown());
		// The home item finishes the list.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addsATranslationFromTheActionBar() throws Exception {
		start(null);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
		// The surrounding spaces are trimmed before saving, so "LZ" is stored and named in the
		// toast.
		SpeechTranslationEditActivity dialog = edit(" LZ ", "Löschzug");
		assertEquals(app.getString(R.string.translation_edit_title_add), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(List.of("LZ=Löschzug"), stored());
		assertEquals("LZ saved", ShadowToast.getTextOfLatestToast());
		shows(List.of("LZ=Löschzug"));
	}

	@Test
	public void editsByClickOrContextMenu() throws Exception {
		add("FW", "fire");
		add("RD", "rescue");
		start(null);
		// A plain click on a row opens the edit dialog with the edit title.
		list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0));
		SpeechTranslationEditActivity dialog = edit("FW", "fire brigade");
		assertEquals(app.getString(R.string.translation_edit_title_edit), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Entry 0 of row 1's context menu edits that row.
		contextMenu(1, 0);
		edit("RTW", "ambulance");
		assertEquals(List.of("FW=fire brigade", "RTW=ambulance"), stored());
		shows(List.of("FW=fire brigade", "RTW=ambulance"));
	}

	@Test
	public void deletesOneAfterConfirm() throws Exception {
		add("FW", "fire");
		add("RD", "rescue");
		start(null);
		contextMenu(0, 2);
		// Cancelling the confirmation keeps both rows.
		confirm("Delete 1 item(s)?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("FW=fire", "RD=rescue"), stored());
		contextMenu(0, 2);
		confirm("Delete 1 item(s)?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("RD=rescue"), stored());
		shows(List.of("RD=rescue"));
	}

	@Test
	public void selectsSeveralAndDeletesThem() throws Exception {
		add("A", "a");
		add("B", "b");
		add("C", "c");
		start(null);
		// Entry 1 starts the action mode and marks row 1 with the selected colour.
		contextMenu(1, 1);
		int selected = app.getResources().getColor(R.color.lv_item_selected);
		assertEquals(selected, ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());
		View decor = activity.getWindow().getDecorView();
		ActionMenuItemView selectAll = actionItem(decor, R.id.select_all);
		MenuItem item = selectAll.getItemData();
		assertTrue(selectAll.isShown());
		selectAll.performClick();
		idle();
		// All rows are selected: select all is hidden.
		assertFalse(item.isVisible());
		assertNull(actionItem(decor, R.id.select_all));
		for (int i = 0; i < 3; i++) {
			assertEquals(selected, ((ColorDrawable) list().getChildAt(i).getBackground()).getColor());
		}
		actionItem(decor, R.id.delete).performClick();
		// The confirmation counts every selected row.
		confirm("Delete 3 item(s)?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), stored());
		shows(List.of());
		// the action mode ends with the deletion
		ActionMenuItemView delete = actionItem(decor, R.id.delete);
		assertTrue(delete == null || !delete.isShown());
	}

	@Test
	public void swipeDeletesARowAndUndoPutsItBack() throws Exception {
		add("FW", "fire");
		add("RD", "rescue");
		start(null);
		// A rightward swipe across 0.8 of the width deletes the row at once and shows an undo
		// popup with a count.
		swipe(0, 0.8f);
		assertEquals(List.of("RD=rescue"), stored());
		shows(List.of("RD=rescue"));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Button undo = (Button) popup.getContentView();
		assertEquals("Undo (1)", undo.getText().toString());
		undo.performClick();
		idle();
		assertFalse(popup.isShowing());
		assertEquals(List.of("FW=fire", "RD=rescue"), stored());
		shows(List.of("FW=fire", "RD=rescue"));
	}

	@Test
	public void editDialogReturnsOnlyCompleteInput() throws Exception {
		start(null);
		shadowOf(activity).clickMenuItem(R.id.action_add);
		// A blank long text disables save, so nothing is stored and no toast appears.
		SpeechTranslationEditActivity dialog = edit("FW", "   ");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		assertFalse(((Button) dialog.findViewById(R.id.button_save)).isEnabled());
		assertEquals(List.of(), stored());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void clicksToggleTheSelectionUntilNothingIsSelected() throws Exception {
		add("A", "a");
		add("B", "b");
		start(null);
		contextMenu(0, 1);
		// While the action mode runs, clicks toggle the selection instead of opening the edit
		// dialog.
		list().performItemClick(list().getChildAt(1), 1, list().getItemIdAtPosition(1));
		list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// A background colour of 0 marks a row as unselected.
		assertEquals(0, ((ColorDrawable) list().getChildAt(0).getBackground()).getColor());
		// Deselecting the last row ends the action mode: a click opens the row again.
		list().performItemClick(list().getChildAt(1), 1, list().getItemIdAtPosition(1));
		idle();
		list().performItemClick(list().getChildAt(1), 1, list().getItemIdAtPosition(1));
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void onlyLongSwipesTowardTheEndDeleteAndUndoTakesAllBack() throws Exception {
		add("A", "a");
		add("B", "b");
		add("C", "c");
		start(null);
		// A short swipe and a leftward swipe both delete nothing and show no popup.
		swipe(0, 0.3f);
		swipe(0, -0.8f);
		assertNull(shadowOf(app).getLatestPopupWindow());
		assertEquals(3, stored().size());
		swipe(0, 0.8f);
		shows(List.of("B=b", "C=c"));
		swipe(0, 0.8f);
		shows(List.of("C=c"));
		Button undo = (Button) shadowOf(app).getLatestPopupWindow().getContentView();
		// Consecutive swipe deletions share one popup, whose count rises to 2 and which restores
		// both rows.
		assertEquals("Undo (2)", undo.getText().toString());
		undo.performClick();
		shows(List.of("A=a", "B=b", "C=c"));
		// Without undo the popup goes after its delay and the row stays deleted.
		swipe(2, 0.8f);
		shows(List.of("A=a", "B=b"));
		// Five seconds is past the popup's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(List.of("A=a", "B=b"), stored());
	}
}

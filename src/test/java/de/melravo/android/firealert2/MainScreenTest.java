package de.melravo.android.firealert2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.service.AlertService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;
	private ShadowApplication shadowApp;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// OpenDatabase runs its background work at once; its result still comes through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The info screen shows only for a new versionCode; the info test clears this.
		prefs().putInt("OnStartupVersionCode", 1).commit();
	}

	private android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private long message(String sender, long time) {
		MessageVO m = new MessageVO();
		m.MESSAGE_SENDER = sender;
		m.MESSAGE_BODY = "Body of " + sender;
		m.MESSAGE_TRIGGER_NAME = "Fire";
		m.MESSAGE_TYPE = MessageTyp.SMS;
		m.EVENT_TIMESTAMP = time;
		return ContentUris.parseId(DataHelperMessage.insertMessage(app, m));
	}

	private long call(String sender, long time) {
		CallVO c = new CallVO();
		c.CALL_SENDER = sender;
		c.CALL_TRIGGER_NAME = "Call trigger";
		c.EVENT_TIMESTAMP = time;
		return ContentUris.parseId(DataHelperCall.insertCall(app, c));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	private MainActivity start() {
		return start(new Intent(app, MainActivity.class));
	}

	private ListView events(MainActivity a) {
		return (ListView) a.findViewById(R.id.ListViewEvents);
	}

	/** Clicks the slide menu's entry with the given item id. */
	private void menu(MainActivity a, long id) {
		ListView list = (ListView) a.findViewById(R.id.ListViewMenu);
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemIdAtPosition(p) == id && list.getAdapter().isEnabled(p)) {
				list.performItemClick(null, p, id);
				idle();
				return;
			}
		}
		fail("no menu entry " + id);
	}

	/** Opens the event row's context menu and clicks the entry with the given title. */
	private void contextMenu(MainActivity a, int position, int title) {
		ListView list = events(a);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.showContextMenuForChild(row));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Adapter items = shadowOf(dialog).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(a.getString(title))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no context menu entry " + a.getString(title));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowApp.getNextStartedActivity();
	}

	@Test
	public void eventListShowsNewestFirstAndFollowsOrderAndColourSettings() {
		long m1 = message("111", 1000);
		long c1 = call("222", 2000);
		long m2 = message("333", 3000);
		MainActivity a = start();
		ListView list = events(a);
		assertEquals(3, list.getCount());
		assertEquals(m2, list.getItemIdAtPosition(0));
		assertEquals(c1, list.getItemIdAtPosition(1));
		assertEquals(m1, list.getItemIdAtPosition(2));
		assertEquals(1, list.getAdapter().getItemViewType(1));
		assertEquals("333", text(list.getChildAt(0), R.id.message_event_sender));
		assertEquals("222", text(list.getChildAt(1), R.id.call_event_sender));
		assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());

		// Oldest first and white background; the list is rebuilt when the screen comes back.
		prefs().putString("preference_order_key", "2").putString("preference_background_color_key", "2").commit();
		controller.pause().resume();
		idle();
		assertEquals(m1, list.getItemIdAtPosition(0));
		assertEquals(m2, list.getItemIdAtPosition(2));
		assertEquals(Color.WHITE, ((ColorDrawable) list.getBackground()).getColor());
		TextView sender = (TextView) list.getChildAt(0).findViewById(R.id.message_event_sender);
		assertEquals(Color.BLACK, sender.getCurrentTextColor());
	}

	@Test
	public void rowClickAndContextMenuOpenTheDetails() {
		long m = message("+49111", 1000);
		long c = call("+49222", 2000);
		MainActivity a = start();
		ListView list = events(a);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent details = nextStarted();
		assertEquals(EventCallDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("event_type", -1));
		assertEquals(c, details.getLongExtra("event_id", -1));
		EventCallDetailsActivity callScreen = Robolectric.buildActivity(EventCallDetailsActivity.class, details).setup().get();
		assertEquals("+49222", text(callScreen.getWindow().getDecorView(), R.id.titleText1));
		assertEquals("Call trigger", text(callScreen.getWindow().getDecorView(), R.id.trigger));

		contextMenu(a, 1, R.string.contextMenuDetails);
		details = nextStarted();
		assertEquals(EventMessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(0, details.getIntExtra("event_type", -1));
		assertEquals(m, details.getLongExtra("event_id", -1));
		EventMessageDetailsActivity messageScreen = Robolectric.buildActivity(EventMessageDetailsActivity.class, details).setup().get();
		assertEquals("+49111", text(messageScreen.getWindow().getDecorView(), R.id.titleText1));
		assertTrue(text(messageScreen.getWindow().getDecorView(), R.id.subject_message).contains("Body of +49111"));
	}

	@Test
	public void notificationExtrasOpenTheDetails() {
		long m = message("+49111", 1000);
		long c = call("+49222", 2000);
		// The start intent of a notification tap.
		MainActivity a = start(new Intent(app, MainActivity.class).putExtra("event_type", 1).putExtra("event_id", c));
		Intent details = nextStarted();
		assertEquals(EventCallDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(c, details.getLongExtra("event_id", -1));
		assertFalse(a.getIntent().hasExtra("event_type"));

		// A tap while the screen is running arrives through onNewIntent.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra("event_type", 0).putExtra("event_id", m));
		details = nextStarted();
		assertEquals(EventMessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(m, details.getLongExtra("event_id", -1));

		// A trigger that does not log sends the id -1: nothing opens.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra("event_type", 0).putExtra("event_id", -1L));
		assertNull(nextStarted());
	}

	@Test
	public void markAsRead() {
		long m = message("+49111", 1000);
		MainActivity a = start();
		assertFalse(DataHelperMessage.getMessage(app, m).MESSAGE_READ);
		contextMenu(a, 0, R.string.contextMenuMarkRead);
		assertTrue(DataHelperMessage.getMessage(app, m).MESSAGE_READ);
	}

	@Test
	public void deleteOneEventAfterConfirm() {
		// Message and call share the id 1: the row's type decides which one goes.
		long m = message("+49111", 1000);
		long c = call("+49222", 2000);
		assertEquals(m, c);
		MainActivity a = start();
		contextMenu(a, 0, R.string.contextMenuDelete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialogDeleteEvent), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(DataHelperCall.getCall(app, c));

		contextMenu(a, 0, R.string.contextMenuDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(DataHelperCall.getCall(app, c));
		assertNotNull(DataHelperMessage.getMessage(app, m));
		assertEquals(1, events(a).getCount());
	}

	@Test
	public void deleteAllEventsAfterConfirm() {
		message("+49111", 1000);
		call("+49222", 2000);
		MainActivity a = start();
		menu(a, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialogDeleteAllEvents), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DataHelperMessage.getMessageList(app).isEmpty());
		assertTrue(DataHelperCall.getCallList(app).isEmpty());
		assertEquals(0, events(a).getCount());
	}

	@Test
	public void stopAllAlarms() {
		ServiceController<AlertService> service = Robolectric.buildService(AlertService.class).create();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AlertService.class),
				service.get().onBind(new Intent()));
		MainActivity a = start();
		menu(a, 7);
		boolean sent = false;
		for (Intent i : shadowApp.getBroadcastIntents()) {
			sent |= "de.melravo.android.firealert2.service.STOP".equals(i.getAction());
		}
		assertTrue(sent);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void helpOpensTheWebsiteOrShowsAToast() {
		MainActivity a = start();
		menu(a, 8);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse(a.getString(R.string.app_website)), web.getData());

		// Nothing can show it.
		shadowApp.checkActivities(true);
		menu(a, 8);
		assertEquals("Visit: " + a.getString(R.string.app_website), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoScreenFromTheMenuAndOncePerNewVersion() {
		prefs().putInt("OnStartupVersionCode", 0).commit();
		start();
		Intent info = nextStarted();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue((info.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("1.0") && shown.contains(screen.getString(R.string.app_website)));

		// The same version again: no info screen at start, but the menu opens it.
		MainActivity a = start();
		assertNull(nextStarted());
		menu(a, 9);
		assertEquals(InfoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void quit() {
		MainActivity a = start();
		menu(a, 10);
		assertTrue(a.isFinishing());
	}

	/** Lets the smooth scroll run to its end and draws the frame that applies it. */
	private static void frame(MainActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void slideMenuOpensAndClosesWithItsButtonAndTheMenuKey() {
		MainActivity a = start();
		View scroll = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int closed = scroll.getScrollX();
		assertTrue(closed > 0);
		a.findViewById(R.id.BtnSlide).performClick();
		frame(a);
		assertEquals(0, scroll.getScrollX());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		frame(a);
		assertEquals(closed, scroll.getScrollX());
	}
}

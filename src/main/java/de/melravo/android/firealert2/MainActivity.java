/*
 * Runs the app's main screen: a list of stored messages and calls, with a slide-out side menu held
 * in a horizontal scroll view. onCreate builds the two panes and opens any event named in the
 * launching intent. It then opens the database in a background task behind a progress dialog. Only
 * when that task finishes does isInitialized become true and the list get built, so onResume
 * rebuilds the list only after that point. The event type and id chosen from the context menu are
 * kept in shared fields and saved instance state. Delete confirmations, through either dialog
 * path, end in deleteEvent or deleteAllEvents.
 */
package de.melravo.android.firealert2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import de.melravo.android.firealert2.db.utils.DataHelperCall;
import de.melravo.android.firealert2.db.utils.DataHelperMessage;
import de.melravo.android.firealert2.eventlist.EventListViewAdapter;
import de.melravo.android.firealert2.menus.MenuListViewAdapter;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.EventContainer;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.preferences.GeneralSettings;
import de.melravo.android.firealert2.preferences.TriggerSettings;
import de.melravo.android.firealert2.service.AlertService;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.widgets.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity implements Constants {
	/**
	 * Side-menu item ids: createMenuView passes them to menuAdapter.add and matches the clicked
	 * item's id against them.
	 */
	private static final int MENU_EXPORT_ALL = 2;
	private static final int MENU_DELETE_ALL = 3;
	private static final int MENU_TRIGGER_SETTINGS = 4;
	private static final int MENU_GENERAL_SETTINGS = 5;
	private static final int MENU_STOP_ALARM = 7;
	private static final int MENU_HELP = 8;
	private static final int MENU_INFO = 9;
	private static final int MENU_QUIT = 10;
	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_DETAILS = 1;
	private static final int CONTEXT_MENU_MARK_AS_READ = 2;
	private static final int CONTEXT_MENU_EXPORT = 3;
	private static final int CONTEXT_MENU_DELETE = 4;
	/**
	 * Dialog ids shared by the managed-dialog path (onCreateDialog) and the fragment path
	 * (showDialogFragment, doPositiveClick).
	 */
	private static final int DIALOG_DELETE_ITEM = 1;
	private static final int DIALOG_DELETE_ALL = 2;

	// Scroll Library
	private ClickListenerForScrolling menuClickListener;
	private CustomHorizontalScrollView scrollView;
	private View menu;
	private View app;
	private ImageView btnSlide;
	private Logger LOG = LoggerFactory.getLogger(MainActivity.class);
	private ListView eventList, menuList;
	private EventListViewAdapter eventAdapter;
	private MenuListViewAdapter menuAdapter;
	/**
	 * First visible row and its pixel offset, written by saveListViewPosition and restored each
	 * time createListView rebuilds the list.
	 */
	private int lvIndex, lvTop;
	private SharedPreferences mSharedPreference = null;
	/**
	 * Set when the context menu opens and read when a delete is confirmed later. They are also
	 * saved in instance state, so a dialog shown after recreation still deletes the chosen event.
	 */
	private long mSelectedId;
	private int mSelectedType;
	/**
	 * Becomes true only in onDatabaseLoaded, once the background database open has finished.
	 */
	private boolean isInitialized = false;
	private AlertService mBoundService;
	/**
	 * Stays true once any bindService call has succeeded; onDestroy unbinds only in that case.
	 */
	private boolean isBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the event chosen before recreation, so a pending delete dialog acts on the same
		// item.
		if (savedInstanceState != null) {
			mSelectedType = savedInstanceState.getInt("selected_type");
			mSelectedId = savedInstanceState.getLong("selected_id");
		}

		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (CustomHorizontalScrollView) inflater.inflate(R.layout.main, null);
		setContentView(scrollView);

		// Both panes are inflated without a parent and handed to scrollView.initViews as its
		// children.
		menu = inflater.inflate(R.layout.hs_menu, null);
		app = inflater.inflate(R.layout.hs_main_app, null);
		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		eventList = (ListView) app.findViewById(R.id.ListViewEvents);
		menuList = (ListView) menu.findViewById(R.id.ListViewMenu);
		btnSlide = (ImageView) tabBar.findViewById(R.id.BtnSlide);

		menuClickListener = new ClickListenerForScrolling(scrollView, menu);
		btnSlide.setOnClickListener(menuClickListener);
		// Order matters: index 0 is the menu, which SizeCallbackForMenu narrows by the button
		// width, and index 1 is the app pane shown first.
		View[] children = new View[] { menu, app };
		int scrollToViewIdx = 1; // Show the app view by default
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(btnSlide));

		if (mSharedPreference == null) {
			mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}

		setIntent(getIntent());
		// Opens the details of an event when the launching intent carries both a type and an id;
		// startDetails ignores -1 for either.
		startDetails(getIntent().getIntExtra(FIREALERT2_EXTRA_EVENT_TYPE, -1), getIntent().getLongExtra(FIREALERT2_EXTRA_EVENT_ID, -1));

		// Removing the extras keeps a later read of this intent from opening the same details
		// again.
		getIntent().removeExtra(FIREALERT2_EXTRA_EVENT_TYPE);
		getIntent().removeExtra(FIREALERT2_EXTRA_EVENT_ID);
		// The list is not built here; OpenDatabase calls onDatabaseLoaded when it finishes.
		new OpenDatabase(this).execute();
	}

	@Override
	protected void onResume() {
		// Reload the event list once the database has been opened
		createMenuView();
		// Before the database task finishes, the list is left empty so the database is not read on
		// the main thread first.
		if (isInitialized) {
			createListView();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves the scroll position so the rebuild in onResume lands on the same row.
		saveListViewPosition();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected_type", mSelectedType);
		outState.putLong("selected_id", mSelectedId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (isBound)
			unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the side menu and does not open an options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuClickListener.click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Called from OpenDatabase.onPostExecute on the main thread; builds the list for the first
     * time and may show the info screen.
     */
    private void onDatabaseLoaded(){
	isInitialized = true;
	createListView();
	showInfoOnStartUp();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position indexes the adapter; getItemViewType gives 0 for a message and 1 for a
		// call, as markAsReadEvent and deleteEvent expect.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mSelectedType = eventAdapter.getItemViewType(info.position);
		// Kept in fields because the delete dialog confirms after this menu info is gone.
		mSelectedId = info.id;
		menu.setHeaderTitle(getString(R.string.contextMenuHeader));
		menu.add(0, CONTEXT_MENU_DETAILS, 0, getString(R.string.contextMenuDetails));
		menu.add(0, CONTEXT_MENU_MARK_AS_READ, 0, getString(R.string.contextMenuMarkRead));
		menu.add(0, CONTEXT_MENU_DELETE, 0, getString(R.string.contextMenuDelete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Details and mark-as-read act at once on this position, while delete is deferred to a
		// dialog that reads mSelectedType and mSelectedId.
		int type = eventAdapter.getItemViewType(info.position);
		switch (item.getItemId()) {
		case CONTEXT_MENU_DETAILS:
			startDetails(type, info.id);
			return true;
		case CONTEXT_MENU_MARK_AS_READ:
			markAsReadEvent(type, info.id);
			return true;
		case CONTEXT_MENU_DELETE:
			showDialogMainActivity(DIALOG_DELETE_ITEM);
			return true;

		default:
			return super.onContextItemSelected(item);

		}
	}

	/**
	 * Opens and closes the side menu by smooth-scrolling the container, and tracks the open state
	 * in menuOut.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Menu must NOT be out/shown to start with.
		 */
		boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			click();
		}

		/**
		 * For example, with a menu measured 300 px wide: when closed it scrolls to 0 and the menu
		 * appears; when open it scrolls to 300 and the app pane fills the screen again.
		 */
		public void click() {
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			menuOut = !menuOut;
		}
	}

	/**
	 * Makes the menu pane narrower than the screen by the slide button's width, so the button
	 * stays visible while the menu is open.
	 */
	static class SizeCallbackForMenu implements CustomHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			// btnWidth is 0 until the first layout pass, and until then the menu gets full width.
			btnWidth = btnSlide.getMeasuredWidth();
		}

		/**
		 * For example, with a width of 480 and a button width of 60, the menu pane (idx 0) gets
		 * 420 and the app pane keeps 480; heights are passed through unchanged.
		 */
		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	/**
	 * Runs on every onResume and builds a new adapter each time; addSection entries are headers
	 * and add entries carry the MENU_ ids.
	 */
	private void createMenuView() {
		menuAdapter = new MenuListViewAdapter(this, menuList);
		menuAdapter.addSection(getString(R.string.menuSectionEvents));
		menuAdapter.add(MENU_DELETE_ALL, android.R.drawable.ic_menu_delete, getString(R.string.menuDeleteAll));
		menuAdapter.addSection(getString(R.string.menuSectionSettings));
		menuAdapter.add(MENU_TRIGGER_SETTINGS, android.R.drawable.ic_menu_preferences, getString(R.string.preference_trigger_settings));
		menuAdapter.add(MENU_GENERAL_SETTINGS, android.R.drawable.ic_menu_preferences, getString(R.string.prefernece_general_settings));
		menuAdapter.addSection(getString(R.string.menuAlarm));
		menuAdapter.add(MENU_STOP_ALARM, android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.menuStopAllAlarm));
		menuAdapter.addSection(getString(R.string.menuSectionMiscellaneous));
		menuAdapter.add(MENU_HELP, android.R.drawable.ic_menu_help, getString(R.string.menuHelp));
		menuAdapter.add(MENU_INFO, android.R.drawable.ic_menu_info_details, getString(R.string.menuInfo));
		menuAdapter.add(MENU_QUIT, android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.menuQuit));
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent myIntent;
				// The long id is cast to int so it can be matched against the int menu constants.
				switch ((int) id) {

				case MENU_DELETE_ALL:
					showDialogMainActivity(DIALOG_DELETE_ALL);
					break;
				case MENU_TRIGGER_SETTINGS:
					myIntent = new Intent(getApplicationContext(), TriggerSettings.class);
					startActivity(myIntent);
					break;
				case MENU_GENERAL_SETTINGS:
					myIntent = new Intent(getApplicationContext(), GeneralSettings.class);
					startActivity(myIntent);
					break;
				case MENU_STOP_ALARM:
					stopAllAlarm();
					break;
				case MENU_HELP:
					myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_website)));
					// When no app can open the help link, a toast shows the address.
					try {
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						LOG.error("HELP Website not started", e);
						Toast.makeText(getApplicationContext(), "Visit: " + getString(R.string.app_website), Toast.LENGTH_LONG).show();
					}
					break;
				case MENU_INFO:
					InfoActivity.startActivity(MainActivity.this);
					break;
				case MENU_QUIT:
					finish();
					break;
				}
				// Every choice, including quit, toggles the menu back closed afterwards.
				menuClickListener.click();
			}

		});

	}

	private void createListView() {
		boolean invert = false;
		// The preference is stored as a string. A value of 1 gives the black theme and 2 gives the
		// white theme with invert true. Any other number keeps invert false and leaves the
		// background colours as they are.
		int color = Integer.parseInt(mSharedPreference.getString("preference_background_color_key",
				getString(R.string.preference_background_color_default)));
		switch (color) {
		case 1:
			invert = false;
			break;
		case 2:
			invert = true;
			break;
		}
		// Each call reloads all events from the database into a new adapter.
		eventAdapter = new EventListViewAdapter(this, eventList, getEventList(), invert);
		eventList.setAdapter(eventAdapter);
		// Restores the position saved by saveListViewPosition, so reloading after a change
		// keeps the user's place.
		eventList.setSelectionFromTop(lvIndex, lvTop);
		switch (color) {
		case 1:
			app.setBackgroundColor(Color.BLACK);
			eventList.setBackgroundColor(Color.BLACK);
			eventList.setCacheColorHint(Color.BLACK);
			break;
		case 2:
			app.setBackgroundColor(Color.WHITE);
			eventList.setBackgroundColor(Color.WHITE);
			eventList.setCacheColorHint(Color.WHITE);
			break;
		}
		registerForContextMenu(eventList);
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int type = eventAdapter.getItemViewType(position);
				startDetails(type, id);
			}

		});
	}

	/**
	 * Merges messages and calls into one list sorted by EventContainer's natural order. When the
	 * order preference equals its default, the sorted list is reversed, so [a, b, c] is shown as
	 * [c, b, a].
	 */
	private List<EventContainer> getEventList() {
		List<EventContainer> rEvents = new ArrayList<EventContainer>();
		List<MessageVO> messageList = DataHelperMessage.getMessageList(this);

		for (MessageVO message : messageList) {
			rEvents.add(message);
		}

		List<CallVO> callList = DataHelperCall.getCallList(this);
		for (CallVO call : callList) {
			rEvents.add(call);
		}

		Collections.sort(rEvents);

		if (mSharedPreference.getString("preference_order_key", getString(R.string.preference_order_default))
				.equals(getString(R.string.preference_order_default))) {
			Collections.reverse(rEvents);
		}
		return rEvents;
	}

	/**
	 * Type 0 marks a message and type 1 marks a call. Any other type returns without reloading,
	 * although the position has already been saved.
	 */
	private void markAsReadEvent(int type, long id) {
		saveListViewPosition();
		switch (type) {
		case 0:
			DataHelperMessage.updateMessageReadStatus(this, id, true);
			break;
		case 1:
			DataHelperCall.updateCallReadStatus(this, id, true);
			break;
		default:
			return;
		}
		createListView();
	}

	private void deleteEvent(int type, long id) {
		saveListViewPosition();
		switch (type) {
		case 0:
			DataHelperMessage.deleteMessage(this, id);
			break;
		case 1:
			DataHelperCall.deleteCall(this, id);
			break;
		default:
			return;
		}
		createListView();
	}

	/**
	 * Clears both message and call tables, then rebuilds the list.
	 */
	private void deleteAllEvents() {
		DataHelperMessage.deleteAllMessages(this);
		DataHelperCall.deleteAllCalls(this);
		createListView();
	}

	/**
	 * For example, if row 12 is first and scrolled 40 px up, this gives lvIndex 12 and lvTop -40,
	 * and setSelectionFromTop later puts that row back at the same offset. With an empty list
	 * there is no child, so lvTop is 0.
	 */
	private void saveListViewPosition() {
		lvIndex = eventList.getFirstVisiblePosition();
		View v = eventList.getChildAt(0);
		lvTop = (v == null) ? 0 : v.getTop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so getIntent returns the new one, then opens any event it
		// names.
		setIntent(intent);
		startDetails(getIntent().getIntExtra(FIREALERT2_EXTRA_EVENT_TYPE, -1), getIntent().getLongExtra(FIREALERT2_EXTRA_EVENT_ID, -1));
	}

	private void showDialogMainActivity(int id) {
		// HONEYCOMB_MR2 (API 13) and later use a DialogFragment; older releases use managed
		// dialogs through showDialog and onCreateDialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			showDialogFragment(id);
		} else {
			showDialog(id);
		}
	}

	/**
	 * Builds the managed dialogs for older releases and returns null for an unknown id. Yes
	 * deletes the event held in mSelectedType and mSelectedId.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_DELETE_ITEM:
			alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialogConfirmDelete)
					.setMessage(R.string.dialogDeleteEvent).setCancelable(false)
					.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							deleteEvent(mSelectedType, mSelectedId);
						}
					})
					.setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					}).create();
			break;
		case DIALOG_DELETE_ALL:
			alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialogConfirmDelete)
					.setMessage(R.string.dialogDeleteAllEvents).setCancelable(false)
					.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							deleteAllEvents();
						}
					})
					.setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
			break;
		}
		return alertDialog;
	}

	/**
	 * Maps the dialog id to title and message resources; an unknown id leaves both at 0.
	 */
	@SuppressLint("NewApi")
	private void showDialogFragment(int id) {
		int title = 0;
		int message = 0;
		switch (id) {
		case DIALOG_DELETE_ITEM:
			title = R.string.dialogConfirmDelete;
			message = R.string.dialogDeleteEvent;
			break;
		case DIALOG_DELETE_ALL:
			title = R.string.dialogConfirmDelete;
			message = R.string.dialogDeleteAllEvents;
			break;
		}
		DialogFragment newFragment = AlertDialogFragment.newInstance(id, title, message);
		newFragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Keeps id, title and message in its arguments so the system can recreate it. Button clicks
	 * cast getActivity() to MainActivity, so it must be shown from that activity.
	 */
	@SuppressLint("NewApi")
	public static class AlertDialogFragment extends DialogFragment {

		public static AlertDialogFragment newInstance(int id, int title, int message) {
			AlertDialogFragment frag = new AlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("id", id);
			args.putInt("title", title);
			args.putInt("message", message);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final int id = getArguments().getInt("id");
			int title = getArguments().getInt("title");
			int message = getArguments().getInt("message");
			return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
					.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((MainActivity) getActivity()).doPositiveClick(id);
						}
					})
					.setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((MainActivity) getActivity()).doNegativeClick(id);
						}
					}).create();
		}
	}

	/**
	 * Called by AlertDialogFragment on Yes. A single-item delete uses the selection stored when
	 * the context menu opened.
	 */
	public void doPositiveClick(int id) {
		switch (id) {
		case DIALOG_DELETE_ITEM:
			deleteEvent(mSelectedType, mSelectedId);
			break;
		case DIALOG_DELETE_ALL:
			deleteAllEvents();
			break;
		}
	}

	public void doNegativeClick(int id) {

	}

	/**
	 * -1 in either value means the intent or caller named no event, and nothing is started.
	 */
	private void startDetails(int type, long id) {
		if (type != -1 && id != -1) {
			new EventDetails(this, type, id).startActivity();
		}
	}

	/**
	 * Opens the database off the main thread while a non-cancellable progress dialog blocks input.
	 */
	private class OpenDatabase extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		private MainActivity activity;

		public OpenDatabase(MainActivity mainActivity) {
			activity = mainActivity;
			dialog = new ProgressDialog(mainActivity);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			// Trigger Create and Upgrade of Database
			DataHelperMessage.getMessageList(getApplicationContext());
			// Always returns true, so onPostExecute goes on to onDatabaseLoaded.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example after the activity was recreated; the exception is only
			// logged.
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					LOG.error("OpenDatabase onPostExecute", e);
				}
			}

			if (success) {
				activity.onDatabaseLoaded(); 
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * Shows the info screen once for each installed version. The stored code defaults to 0, so a
	 * first launch shows it. For example, with 5 stored and 6 installed, 6 is saved and the screen
	 * is shown; on the next start 6 < 6 is false.
	 */
	private void showInfoOnStartUp() {
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			int viewedVersionCode = mSharedPreference.getInt(PREF_ON_STARTUP_VERSION_CODE, 0);
			if (viewedVersionCode < versionCode) {
				// The new version is stored before the screen starts, so a crash or restart does
				// not show it again.
				mSharedPreference.edit().putInt(PREF_ON_STARTUP_VERSION_CODE, versionCode).commit();
				InfoActivity.startActivity(getApplicationContext());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void stopAllAlarm() {
		// With flags 0, bindService does not create the service; the connection fires only if the
		// service exists. The stop broadcast is sent in either case. |= keeps isBound true once
		// any bind has succeeded.
		isBound |= bindService(new Intent(this, AlertService.class), mConnection, 0);
		sendBroadcast(new Intent(FIREALERT2_STOP_SERVICE_ACTION));
	}

	/**
	 * Stops the running alert through the service's in-process binder as soon as the binding
	 * connects.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((AlertService.LocalBinder) service).getService();
			if (mBoundService != null) {
				mBoundService.stopAlertFromActivity();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clears the service reference when the connection is lost.
			mBoundService = null;
		}
	};
}

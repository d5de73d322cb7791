/*
 * Lists the stored message and call triggers in a sliding two-pane screen and lets the user add,
 * edit, copy, enable, disable, delete and filter them. onResume rebuilds the side menu and the
 * trigger list from the two data helpers. Editing starts a config activity whose request code is
 * the trigger type, and onActivityResult then inserts or updates the returned configuration. The
 * mSelected field links the row click or long-press to whichever action runs later, including the
 * delete confirmation shown either as a DialogFragment or as a legacy dialog. The
 * contextMenuChoosed and contextMenuOpen fields tell the shared context menu which of its three
 * variants to build and how to read the chosen item.
 */
package de.melravo.android.firealert2.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.utils.DataHelperCallConfiguration;
import de.melravo.android.firealert2.db.utils.DataHelperMessageConfiguration;
import de.melravo.android.firealert2.menus.MenuListViewAdapter;
import de.melravo.android.firealert2.model.CallConfigurationVO;
import de.melravo.android.firealert2.model.MessageConfigurationVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.widgets.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing Constants lets FIREALERT2_EXTRA_TRIGGER_CONFIGURATION be used here without
 * qualification.
 */
public class TriggerSettings extends Activity implements Constants {

	/**
	 * Dialog id used by both the legacy showDialog path and the fragment path, so doPositiveClick
	 * and onCreateDialog switch on the same value.
	 */
	private static final int DIALOG_DELETE_ITEM = 1;
	/**
	 * Context menu variants that onCreateContextMenu picks from; they are compared only with
	 * contextMenuChoosed and contextMenuOpen, never with item ids.
	 */
	private static final int CONTEXT_MENU_LIST = 1;
	private static final int CONTEXT_MENU_ADD = 2;
	private static final int CONTEXT_MENU_FILTER = 3;
	/**
	 * Item ids inside the context menus; TYPE_SMS_MMS and TYPE_CALL appear in both the add and the
	 * filter menu, so contextMenuOpen decides what they mean.
	 */
	private static final int CONTEXT_MENU_ID_STATUS = 1;
	private static final int CONTEXT_MENU_ID_MODIFY = 2;
	private static final int CONTEXT_MENU_ID_COPY = 3;
	private static final int CONTEXT_MENU_ID_FORGET = 4;
	private static final int CONTEXT_MENU_ID_TYPE_SMS_MMS = 5;
	private static final int CONTEXT_MENU_ID_TYPE_CALL = 6;

	/**
	 * Passed as item ids to MenuListViewAdapter.add and compared with the row id in the menu's
	 * click handler.
	 */
	private static final int MENU_ADD = 1;
	private static final int MENU_FILTER = 2;
	private static final int MENU_FILTER_SHOW_ALL = 3;
	private static final int MENU_BACK = 6;
	
	/**
	 * Current list filter held in mFilter; showTriggerList chooses the data sources and the
	 * category caption from it.
	 */
	private static final int FILTER_ALL = 1;
	private static final int FILTER_SMS_MMS = 2;
	private static final int FILTER_CALL = 3;

	/**
	 * Bundle keys for the state kept across activity recreation.
	 */
	private static final String FILTER_STATE = "filter_state";
	private static final String SELECTED_STATE = "selected_state";
	
	/**
	 * Trigger that row, context-menu and dialog actions act on; it is null while the add or filter
	 * menu is in use, and it is stored as a Serializable in the saved state.
	 */
	private Trigger mSelected;
	private TextView mTriggerCategory;

	private CustomHorizontalScrollView scrollView;
	private View menu;
	private View app;
	private ImageView btnSlide;
	private ClickListenerForScrolling menuClickListener;
	
	private TriggerListViewAdapter triggerAdapter;
	private MenuListViewAdapter menuAdapter;
	private ListView triggerList;
	private ListView menuList;

	/**
	 * Variant the next onCreateContextMenu builds; it defaults to the row menu so a plain
	 * long-press gets per-trigger actions.
	 */
	private int contextMenuChoosed = CONTEXT_MENU_LIST;
	
	/**
	 * Scroll position saved before each list rebuild and restored after the new adapter is set.
	 */
	private int lvIndex;
	private int lvTop;
	private int mFilter = FILTER_ALL;
	/**
	 * Variant last built, read by onContextItemSelected because contextMenuChoosed is reset as
	 * soon as the menu is created.
	 */
	private int contextMenuOpen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restores the filter and selection so a recreated activity keeps both.
		if (savedInstanceState != null) {
			this.mFilter = savedInstanceState.getInt(FILTER_STATE);
			this.mSelected = (Trigger) savedInstanceState.getSerializable(SELECTED_STATE);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (CustomHorizontalScrollView) inflater.inflate(R.layout.main_trigger_preference, null);
		setContentView(scrollView);

		// Menu and app panes are inflated without a parent because initViews places them inside
		// the scroll view.
		menu = inflater.inflate(R.layout.hs_menu, null);
		app = inflater.inflate(R.layout.hs_preference_app, null);

		triggerList = (ListView) app.findViewById(R.id.trigger_list);
		menuList = (ListView) menu.findViewById(R.id.ListViewMenu);
		this.mTriggerCategory = (TextView) app.findViewById(R.id.trigger_category);

		ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		this.btnSlide = (ImageView) tabBar.findViewById(R.id.BtnSlide);
		
		// One listener instance is shared by the slide button, the hardware menu key and the menu
		// rows, so its menuOut flag stays consistent across all three.
		this.menuClickListener = new ClickListenerForScrolling(scrollView, menu);
		btnSlide.setOnClickListener(menuClickListener);

		/*
		 * Show the application screen (index 1) by default; the menu is sized by
		 * SizeCallbackForMenu below.
		 */
		final View[] children = new View[] { menu, app };

		
		scrollView.initViews(children, 1, //
			new SizeCallbackForMenu(btnSlide));
		
		// Needed both for long-press on rows and for openContextMenu(triggerList) from the side
		// menu.
		registerForContextMenu(triggerList);

		triggerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Row click skips the context menu and opens the editor for that trigger's type.
				mSelected = (Trigger) triggerAdapter.getItem(position);
				showConfigDialog(mSelected, mSelected.getTriggerType());
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Both are rebuilt on every resume, so changes made in the config activities or elsewhere
		// show up on return.
		this.createMenuView();
		this.showTriggerList();
		
		super.onResume();
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Trigger must be Serializable for putSerializable to accept it.
		outState.putInt(FILTER_STATE, this.mFilter);
		outState.putSerializable(SELECTED_STATE, this.mSelected);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds three sections; the MENU_* ids given to add are what the click handler later switches
	 * on.
	 */
	private void createMenuView() {
		this.menuAdapter = new MenuListViewAdapter(this, this.menuList);

		this.menuAdapter.addSection(this.getString(R.string.menuSectionTrigger));
		this.menuAdapter.add(MENU_ADD, android.R.drawable.ic_menu_add, this.getString(R.string.add_trigger));
		
		this.menuAdapter.addSection(this.getString(R.string.menuSectionFilter));
		this.menuAdapter.add(MENU_FILTER, android.R.drawable.ic_menu_search, this.getString(R.string.menuFilter));
		this.menuAdapter.add(MENU_FILTER_SHOW_ALL, android.R.drawable.ic_menu_search, this.getString(R.string.menuFilterShowAll));
		
		this.menuAdapter.addSection(this.getString(R.string.menuSectionMiscellaneous));
		this.menuAdapter.add(MENU_BACK, android.R.drawable.ic_menu_close_clear_cancel, this.getString(R.string.menuBack));

		this.menuList.setAdapter(this.menuAdapter);
		this.menuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Rows whose id matches no MENU_* value, such as section headers, only toggle the
				// menu below.
				switch ((int) id) {
				case MENU_ADD:
					// Clearing the selection sends the later item choice into the null branch of
					// onContextItemSelected.
					mSelected = null;
					contextMenuChoosed = CONTEXT_MENU_ADD;
					openContextMenu(triggerList);
					break;
				case MENU_FILTER:
					contextMenuChoosed = CONTEXT_MENU_FILTER;
					openContextMenu(triggerList);
					break;
				case MENU_FILTER_SHOW_ALL:
					mFilter = FILTER_ALL;
					showTriggerList();
					break;
				case MENU_BACK:
					finish();
					break;
				}
				// Runs after every row click, sliding the menu back in after the action is
				// started.
				menuClickListener.click();
			}
		});
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The menu key toggles the sliding menu and is consumed, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.menuClickListener.click();
			ret = true;
		} else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu cMenu, View v, ContextMenuInfo cMenuInfo) {
		// Only the row variant sets mSelected; a null value tells onContextItemSelected that the
		// add or filter menu is open.
		mSelected = null;
		switch (contextMenuChoosed) {
		case CONTEXT_MENU_LIST:
			// Without an adapter position there is no row, so the menu stays empty and mSelected
			// stays null.
			if (cMenuInfo instanceof AdapterContextMenuInfo) {
				mSelected = (Trigger) triggerAdapter.getItem(((AdapterContextMenuInfo)cMenuInfo).position);
				cMenu.setHeaderTitle(mSelected.getTriggerName());
				// The status item is labelled with the opposite of the current state, e.g. an
				// enabled trigger shows "disable".
				if (mSelected.isTriggerEnabled()) {
					cMenu.add(Menu.NONE, CONTEXT_MENU_ID_STATUS, Menu.NONE, this.getString(R.string.disable));
				} else {
					cMenu.add(Menu.NONE, CONTEXT_MENU_ID_STATUS, Menu.NONE, this.getString(R.string.enable));
				}
				cMenu.add(Menu.NONE, CONTEXT_MENU_ID_MODIFY, Menu.NONE, this.getString(R.string.edit));
				cMenu.add(Menu.NONE, CONTEXT_MENU_ID_COPY, Menu.NONE, this.getString(R.string.copy));
				cMenu.add(Menu.NONE, CONTEXT_MENU_ID_FORGET, Menu.NONE, this.getString(R.string.delete));
			}
			this.contextMenuOpen = CONTEXT_MENU_LIST;
			break;
		case CONTEXT_MENU_ADD:
			cMenu.setHeaderTitle(R.string.context_menu_header_type);
			cMenu.add(Menu.NONE, CONTEXT_MENU_ID_TYPE_SMS_MMS, Menu.NONE, this.getString(R.string.context_menu_type_sms_mms));
			cMenu.add(Menu.NONE, CONTEXT_MENU_ID_TYPE_CALL, Menu.NONE, this.getString(R.string.context_menu_type_call));
			this.contextMenuOpen = CONTEXT_MENU_ADD;
			break;
		case CONTEXT_MENU_FILTER:
			cMenu.setHeaderTitle(R.string.context_menu_header_type);
			cMenu.add(Menu.NONE, CONTEXT_MENU_ID_TYPE_SMS_MMS, Menu.NONE, this.getString(R.string.context_menu_type_sms_mms));
			cMenu.add(Menu.NONE, CONTEXT_MENU_ID_TYPE_CALL, Menu.NONE, this.getString(R.string.context_menu_type_call));
			this.contextMenuOpen = CONTEXT_MENU_FILTER;
			break;
		}
		// Reset so the next long-press on a row gets the per-trigger menu again.
		contextMenuChoosed = CONTEXT_MENU_LIST;
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		// Null selection means the add or filter menu was open; contextMenuOpen tells them apart.
		if (mSelected == null) {
			if (this.contextMenuOpen == CONTEXT_MENU_FILTER) {
				switch (item.getItemId()) {
				case CONTEXT_MENU_ID_TYPE_SMS_MMS:
					this.mFilter = FILTER_SMS_MMS;
					showTriggerList();
					break;
				case CONTEXT_MENU_ID_TYPE_CALL:
					this.mFilter = FILTER_CALL;
					showTriggerList();
					break;
				default:
					ret = super.onContextItemSelected(item);
					break;
				}
			} else if (this.contextMenuOpen == CONTEXT_MENU_ADD) {
				switch (item.getItemId()) {
				case CONTEXT_MENU_ID_TYPE_SMS_MMS:
					// trigger type 0: SMS/MMS
					showConfigDialog(null, 0);
					break;
				case CONTEXT_MENU_ID_TYPE_CALL:
					// trigger type 1: call
					showConfigDialog(null, 1);
					break;
				default:
					ret = super.onContextItemSelected(item);
					break;
				}
			} else {
				ret = super.onContextItemSelected(item);
			}
		} else {
			// A row menu was open, so each action works on the trigger captured in
			// onCreateContextMenu.
			switch (item.getItemId()) {

			case CONTEXT_MENU_ID_STATUS:
				updateTriggerStatus(mSelected);
				break;
			case CONTEXT_MENU_ID_MODIFY:
				showConfigDialog(mSelected, mSelected.getTriggerType());
				break;
			case CONTEXT_MENU_ID_COPY:
				copyTrigger(mSelected);
				break;
			case CONTEXT_MENU_ID_FORGET:
				// Deletion waits for confirmation; mSelected still holds the trigger when the
				// dialog's yes button runs.
				this.showDialogTriggerSettings(DIALOG_DELETE_ITEM);
				break;
			default:
				ret = super.onContextItemSelected(item);
			}
		}
		return ret;
	}

	private void showDialogTriggerSettings(final int id) {
		// DialogFragment is used from HONEYCOMB_MR2 on, the deprecated showDialog path below that.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB_MR2) {
			this.showDialogFragment(id);
		} else {
			this.showDialog(id);
		}
	}
	
	/**
	 * The trigger type becomes the request code so onActivityResult knows which VO class comes
	 * back. A null trigger puts a null extra, which the config activity receives as a new trigger.
	 * An unknown type starts nothing.
	 */
	private void showConfigDialog(Trigger trigger, int triggerType) {
		Intent configDialog = null;
		switch (triggerType) {
			case 0:
				configDialog = new Intent(this.getApplicationContext(), TriggerConfigDialogSmsMms.class);
				MessageConfigurationVO smsMmsConfig = null;
				if (trigger != null) {
					smsMmsConfig = DataHelperMessageConfiguration.getMessageTrigger(this, trigger.getTriggerId());
				}
				configDialog.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, smsMmsConfig);
				break;
			case 1:
				configDialog = new Intent(this.getApplicationContext(), TriggerConfigDialogCall.class);
				CallConfigurationVO callConfig = null;
				if (trigger != null) {
					callConfig = DataHelperCallConfiguration.getCallTrigger(this, trigger.getTriggerId());
				}
				configDialog.putExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION, callConfig);
				break;
		}
		if (configDialog != null) {
			this.startActivityForResult(configDialog, triggerType);
		}
	}
	
	/**
	 * Each insert or update overload writes through its data helper and then rebuilds the list so
	 * the change is visible.
	 */
	private void insertTrigger(MessageConfigurationVO config) {
		DataHelperMessageConfiguration.insertMessageTrigger(this, config);
		this.showTriggerList();
	}
	
	private void insertTrigger(CallConfigurationVO config) {
		DataHelperCallConfiguration.insertCallTrigger(this, config);
		this.showTriggerList();
	}
	
	/**
	 * Flips the stored status and shows a toast naming the new state. For an unknown type nothing
	 * is written, but the toast and the refresh still happen.
	 */
	private void updateTriggerStatus(Trigger mSelected) {
		boolean isEnabled;
		if (mSelected.isTriggerEnabled()) {
			Toast.makeText(this.getApplicationContext(), 
					mSelected.getTriggerName() + " " + this.getString(R.string.trigger_status_disabled), Toast.LENGTH_LONG).show();
			isEnabled = false;
		} else {
			Toast.makeText(this.getApplicationContext(),
					mSelected.getTriggerName() + " " + this.getString(R.string.trigger_status_enabled), Toast.LENGTH_LONG).show();
			isEnabled = true;
		}
		
		switch (mSelected.getTriggerType()) {
			case 0:
				DataHelperMessageConfiguration.updateMessageTriggerStatus(this, mSelected.getTriggerId(), isEnabled);
				break;
			case 1:
				DataHelperCallConfiguration.updateCallTriggerStatus(this, mSelected.getTriggerId(), isEnabled);
				break;
		}
		this.showTriggerList();
	}
	
	private void updateTrigger(MessageConfigurationVO config) {
		DataHelperMessageConfiguration.updateMessageTrigger(this, config);
		this.showTriggerList();
	}
	
	private void updateTrigger(CallConfigurationVO config) {
		DataHelperCallConfiguration.updateCallTrigger(this, config);
		this.showTriggerList();
	}
	
	/**
	 * Removes the row from the table matching the type, confirms with a toast and refreshes the
	 * list.
	 */
	private void deleteTrigger(Trigger mSelected) {
		switch (mSelected.getTriggerType()) {
			case 0:
				DataHelperMessageConfiguration.deleteMessageTrigger(this, mSelected.getTriggerId());
				break;
			case 1:
				DataHelperCallConfiguration.deleteCallTrigger(this, mSelected.getTriggerId());
				break;
		}
		Toast.makeText(this.getApplicationContext(), mSelected.getTriggerName() + " " + this.getString(R.string.trigger_deleted), Toast.LENGTH_LONG).show();
		this.showTriggerList();
	}
	
	/**
	 * Loads the full stored configuration, sets its id to 0, prefixes the name and disables it
	 * before inserting. For example, an enabled trigger "Alarm" is stored again as the copy-of
	 * text plus " Alarm" with status false. The toast names the source trigger.
	 */
	private void copyTrigger(Trigger mSelected) {
		String originalName = null;
		switch (mSelected.getTriggerType()) {
			case 0:
				MessageConfigurationVO smsMmsConfig = DataHelperMessageConfiguration.getMessageTrigger(this, mSelected.getTriggerId());
				originalName = smsMmsConfig.TRIGGER_NAME;
				smsMmsConfig.TRIGGER_ID = 0;
				smsMmsConfig.TRIGGER_NAME = this.getString(R.string.trigger_copy_of) + " " + smsMmsConfig.TRIGGER_NAME;
				smsMmsConfig.TRIGGER_STATUS = false;
				this.insertTrigger(smsMmsConfig);
				break;
			case 1:
				CallConfigurationVO callConfig = DataHelperCallConfiguration.getCallTrigger(this, mSelected.getTriggerId());
				originalName = callConfig.TRIGGER_NAME;
				callConfig.TRIGGER_ID = 0;
				callConfig.TRIGGER_NAME = this.getString(R.string.trigger_copy_of) + " " + callConfig.TRIGGER_NAME;
				callConfig.TRIGGER_STATUS = false;
				this.insertTrigger(callConfig);
				break;
		}
		Toast.makeText(this.getApplicationContext(), 
				originalName + " " + this.getString(R.string.trigger_copied), Toast.LENGTH_LONG).show();		
	}
	
	/**
	 * Rebuilds the whole adapter from the database on every call, according to mFilter, and keeps
	 * the scroll position.
	 */
	private void showTriggerList() {
		// Captured while the rows still show the old list, before setAdapter replaces it.
		this.saveListViewPosition();

		List<Trigger> mTriggerList = new ArrayList<Trigger>();
		
		switch (this.mFilter) {
		case FILTER_ALL:
			this.mTriggerCategory.setText(R.string.trigger_category_all);
			mTriggerList = getConfigurationSmsMms(mTriggerList);
			mTriggerList = getConfigurationCall(mTriggerList);
			break;
		case FILTER_SMS_MMS:
			this.mTriggerCategory.setText(R.string.trigger_category_message);
			mTriggerList = this.getConfigurationSmsMms(mTriggerList);
			break;
		case FILTER_CALL:
			this.mTriggerCategory.setText(R.string.trigger_category_call);
			mTriggerList = this.getConfigurationCall(mTriggerList);
			break;
		}

		// Trigger's own compareTo fixes the order, mixing message and call triggers when the
		// filter is FILTER_ALL.
		Collections.sort(mTriggerList);
		
		this.triggerAdapter = new TriggerListViewAdapter(this, this.triggerList, mTriggerList);
		
		this.triggerList.setAdapter(this.triggerAdapter);
		// Restores the row index and pixel offset saved by saveListViewPosition.
		this.triggerList.setSelectionFromTop(this.lvIndex, this.lvTop);
	}
	
	/**
	 * Appends to the list passed in and returns that same list, so the two loaders can be chained
	 * for FILTER_ALL; each entry gets type 0.
	 */
	private List<Trigger> getConfigurationSmsMms(List<Trigger> mTriggerList) {
		List<MessageConfigurationVO> configs = DataHelperMessageConfiguration.getAllTriggerList(this);
		Trigger trigger;
		
		for (MessageConfigurationVO config : configs) {
			trigger = new Trigger(config.TRIGGER_ID,
							  config.getTriggerColor(),
							  0,
							  config.TRIGGER_STATUS,
							  config.TRIGGER_NAME,
							  config.TRIGGER_SENDER,
							  config.TRIGGER_SUBJECT_BODY_INCL);
			mTriggerList.add(trigger);
		}
		return mTriggerList;
	}
	
	/**
	 * Call triggers get type 1 and null in place of the subject/body field that message triggers
	 * carry.
	 */
	private List<Trigger> getConfigurationCall(List<Trigger> mTriggerList) {
		List<CallConfigurationVO> configs = DataHelperCallConfiguration.getAllTriggerList(this);
		Trigger trigger;
		for(CallConfigurationVO config : configs) {
			trigger = new Trigger(config.TRIGGER_ID,
							  config.getTriggerColor(),
							  1,
							  config.TRIGGER_STATUS,
							  config.TRIGGER_NAME,
							  config.TRIGGER_SENDER,
							  null);
			mTriggerList.add(trigger);
		}
		return mTriggerList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			switch (resultCode) {
				case RESULT_OK:
					switch (requestCode) {
						case 0:
							MessageConfigurationVO smsMmsConfig = (MessageConfigurationVO)data.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION);
							// An id of -1 marks a configuration not yet stored, so it is inserted;
							// any other id updates the existing row.
							if (smsMmsConfig.TRIGGER_ID != -1) {
								this.updateTrigger(smsMmsConfig);
								Toast.makeText(this.getApplicationContext(), 
										smsMmsConfig.TRIGGER_NAME + " " + this.getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
								
							} else {
								this.insertTrigger(smsMmsConfig);
								Toast.makeText(this.getApplicationContext(), 
										smsMmsConfig.TRIGGER_NAME + " " + this.getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							CallConfigurationVO callConfig = (CallConfigurationVO)data.getSerializableExtra(FIREALERT2_EXTRA_TRIGGER_CONFIGURATION);
							if (callConfig.TRIGGER_ID != -1) {
								this.updateTrigger(callConfig);
								Toast.makeText(this.getApplicationContext(), 
										callConfig.TRIGGER_NAME + " " + this.getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
							} else {
								this.insertTrigger(callConfig);
								Toast.makeText(this.getApplicationContext(), 
										callConfig.TRIGGER_NAME + " " + this.getString(R.string.trigger_saved), Toast.LENGTH_LONG).show();
							}
							break;
					}
					break;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Returns null when nothing is selected or the id is unknown.
		AlertDialog alertDialog = null;
		
		if (this.mSelected != null) {
			switch (id) {
			case DIALOG_DELETE_ITEM:
				alertDialog = new AlertDialog.Builder(this)//
					.setIcon(android.R.drawable.ic_dialog_alert)//
					.setTitle(R.string.dialogConfirmDelete)//
					.setMessage(String.format(this.getString(R.string.dialogDeleteTrigger), //
						this.mSelected.getTriggerName()))//
					.setCancelable(false)//
					.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {

						// mSelected is read when the button is pressed, not when the dialog was
						// built.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							deleteTrigger(mSelected);
						}
					}).setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
				break;
			}
		}

		return alertDialog;
	}

	/**
	 * Legacy dialogs are reused for the same id, so the message is refreshed here with the
	 * currently selected name.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
			case DIALOG_DELETE_ITEM:
				final AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(String.format(this.getString(R.string.dialogDeleteTrigger), //
				this.mSelected.getTriggerName()));
				break;
		}
	}
	
	@SuppressLint("NewApi")
	private void showDialogFragment(final int id) {
		int title = 0;
		String message = "";
		
		switch (id) {
			case DIALOG_DELETE_ITEM:
				title = R.string.dialogConfirmDelete;
				message = String.format(this.getString(R.string.dialogDeleteTrigger), //
					this.mSelected.getTriggerName());
				break;
		}
		DialogFragment newFragment = AlertDialogFragment.newInstance(
				id, title, message);
	    newFragment.show(this.getFragmentManager(), "dialog");
	}
	
	@SuppressLint("NewApi")
	public static class AlertDialogFragment extends DialogFragment {

		/**
		 * Values go into the arguments bundle so a recreated fragment can rebuild the same dialog.
		 */
		public static AlertDialogFragment newInstance(int id, int title, String message) {
			AlertDialogFragment frag = new AlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt("id", id);
	        args.putInt("title", title);
	        args.putString("message", message);
	        frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final int id = getArguments().getInt("id");
			final int title = getArguments().getInt("title");
			final String message = getArguments().getString("message");
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.buttonYes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								((TriggerSettings) getActivity()).doPositiveClick(id);
							}
						})
				.setNegativeButton(R.string.buttonNo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								((TriggerSettings) getActivity()).doNegativeClick(id);
							}
						}).create();
		}
	}

	/**
	 * Fragment path of the delete confirmation; it deletes the trigger held in mSelected.
	 */
	public void doPositiveClick(int id) {
		switch (id) {
			case DIALOG_DELETE_ITEM:
				deleteTrigger(this.mSelected);
				break;
		}
	}

	/**
	 * Nothing to undo on "no"; the selection is left as it is.
	 */
	public void doNegativeClick(int id) {
	}

	/**
	 * Stores the first visible row and its top offset in pixels. For example, row 5 scrolled 12 px
	 * above the edge gives lvIndex 5 and lvTop -12. An empty list has no child, so lvTop becomes
	 * 0.
	 */
	private void saveListViewPosition() {
		lvIndex = this.triggerList.getFirstVisiblePosition();
		View v = this.triggerList.getChildAt(0);
		lvTop = (v == null) ? 0 : v.getTop();
	}

	/**
	 * Helper that scrolls the HSV by the menu view's width.
	 */
	static class ClickListenerForScrolling implements OnClickListener {
		/**
		 * Menu must NOT be out/shown to start with.
		 */
		boolean menuOut = false;
		/**
		 * Scroll view that is moved, and the menu whose measured width sets how far.
		 */
		HorizontalScrollView scrollView;
		View menu;

		/**
		 * Constructor to set up the helper.
		 * 
		 * @param scrollView   scroller to handle
		 * @param menu   view that should be shown/hidden
		 */
		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			this.click();
		}

		public void click() {
			// Width is read on each call, so the hide position follows the laid-out menu size.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			// menuOut false scrolls to x 0 to show the menu; true scrolls to menuWidth to hide it.
			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
			}
			// Flipped on every call, so the flag tracks toggles rather than the actual scroll
			// position.
			menuOut = !menuOut;
		}
	}

	
	/**
	 * Helper that remembers the width of the 'slide' button, so that the 'slide' button remains in view, even when
	 * the menu is showing.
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
			// Stored for getViewSize; until a layout pass runs, btnWidth is 0 and the menu takes
			// the full width.
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {		// menu view leaves room for the slide button
				dims[0] = w - btnWidth;
			}
		}
	}
}

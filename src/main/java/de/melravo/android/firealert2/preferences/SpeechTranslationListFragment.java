/*
 * Lists the translation rows from the content provider, loaded through a CursorLoader, and lets
 * the user open, select and delete them. A tap opens a row through the host activity, and a long
 * press opens a context menu. Selecting rows starts an action mode that offers delete and
 * select-all. The selection set mSelected is shared: the adapter reads it to highlight rows, and
 * the action mode callback clears it when the mode ends. Deletes go through a confirmation dialog
 * shown as a child fragment, which calls back into doPositiveClick, while swipe-to-dismiss deletes
 * a row at once and undo re-inserts it.
 */
package de.melravo.android.firealert2.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.db.contract.TranslationContract;
import de.melravo.android.firealert2.db.utils.DataHelperTranslation;
import de.melravo.android.firealert2.model.TranslationVO;
import de.melravo.android.firealert2.widgets.DeleteSwipeListView;

import java.util.HashMap;
import java.util.Map;

public class SpeechTranslationListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only dialog id that showDialogFragment and doPositiveClick act on.
     */
    public static final int DIALOG_SHOW_DELETE_ITEM = 0;
    /**
     * Item ids of the long-press menu, matched in onContextItemSelected.
     */
    private static final int CONTEXT_MENU_EDIT_ITEM = 0;
    private static final int CONTEXT_MENU_SELECT_ITEM = 1;
    private static final int CONTEXT_MENU_DELETE_ITEM = 2;
    // Selected items
    // key = DB _id
    // value = listview position
    private Map<Long, Integer> mSelected = new HashMap<>();

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Long id) {
        }

        @Override
        public ActionMode startActionMode(ActionMode.Callback mCallback) {
            return null;
        }
    };
    private Callbacks mCallbacks = sDummyCallbacks;
    private TranslationAdapter adapter;
    private ActionMode actionMode;
    /**
     * One callback instance is reused for every action mode; it keeps the select-all menu item of
     * the current mode.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Set in onCreateView and used by the adapter's newView, so rows can only be built once the
     * view exists.
     */
    private LayoutInflater mInflater;
    private DeleteSwipeListView swipeListView;

    // Cursor without the swiped item, shown until the loader delivers fresh data; closed then.
    private Cursor mTempCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts without a cursor; rows appear when onLoadFinished swaps in the loaded
        // data.
        adapter = new TranslationAdapter();
        setListAdapter(adapter);

        // Loader id 0 on the activity's loader manager; if that loader already exists, initLoader
        // reuses it and redelivers its last cursor instead of querying again.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time rather than later, when onItemSelected or startActionMode would be
        // called on the activity.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mInflater = inflater;
        View view = inflater.inflate(R.layout.tts_translation_list, null);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the old activity so late callbacks go to the no-op instance.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A long press now opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // Swipe-To-Dismiss support
        swipeListView = (DeleteSwipeListView) getListView();
        swipeListView.setUndoStyle(DeleteSwipeListView.UndoStyle.MULTILEVEL_POPUP);
        // The undo popup stays for 5000 ms, and rows can only be swiped toward the end side.
        swipeListView.setUndoHideDelay(5000);
        swipeListView.setRequireTouchBeforeDismiss(false);
        swipeListView.setSwipeDirection(DeleteSwipeListView.SwipeDirection.END);
        swipeListView.setDismissCallback(new DeleteSwipeListView.OnDismissCallback() {
            @Override
            public DeleteSwipeListView.Undoable onDismiss(DeleteSwipeListView listView, final int position) {
                // Show the list without the swiped item, delete it right away and
                // re-insert it on undo.
                final long id = adapter.getItemId(position);
                // Query filter that drops only the swiped row, e.g. id 42 gives "_id <> 42".
                final String selection = "_id <> " + id;
                // This cursor stays open and on screen until onLoadFinished swaps in fresh data
                // and closes it. One left from an earlier swipe is closed once it is swapped out.
                final Cursor previousTempCursor = mTempCursor;
                mTempCursor = getActivity().getContentResolver().query(TranslationContract.CONTENT_URI, null, selection, null, null);
                // The row disappears from the list before it is deleted from the database.
                adapter.swapCursor(mTempCursor);
                if (previousTempCursor != null)
                    previousTempCursor.close();
                // Reads the row into a TranslationVO and then deletes it; the object is kept so
                // undo can insert it again.
                final TranslationVO translation = adapter.remove(id);
                return new DeleteSwipeListView.Undoable() {
                    @Override
                    public void undo() {
                        adapter.insert(translation);
                    }
                };
            }
        });
        swipeListView.enableSwipeToDismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all columns and all rows of the translation table in the provider's default
        // order.
        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                TranslationContract.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the old cursor without closing it, so the temporary swipe cursor is
        // closed by hand below; cursors from the loader are closed by the loader.
        adapter.swapCursor(data);

        // Swipe-To-Dismiss support
        if (mTempCursor != null) {
            mTempCursor.close();
            mTempCursor = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // With nothing selected a tap opens the row; once a selection exists, a tap adds or
        // removes the row instead.
        if (mSelected.isEmpty()) {
            mCallbacks.onItemSelected(id);
        } else
            toggleSelectWithAdapterPosition(position);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, CONTEXT_MENU_EDIT_ITEM, 0, R.string.context_menu_edit);
        menu.add(0, CONTEXT_MENU_SELECT_ITEM, 0, R.string.context_menu_select);
        menu.add(0, CONTEXT_MENU_DELETE_ITEM, 0, R.string.context_menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean used = true;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {
            case CONTEXT_MENU_EDIT_ITEM:
                mCallbacks.onItemSelected(menuInfo.id);
                break;
            case CONTEXT_MENU_SELECT_ITEM:
                // Long press is switched off while selecting, so it cannot reopen the menu;
                // onDestroyActionMode switches it back on.
                unregisterForContextMenu(getListView());
                toggleSelectWithAdapterPosition(menuInfo.position);
                break;
            case CONTEXT_MENU_DELETE_ITEM:
                // Passing the row id makes the dialog ask about one item, not the selection.
                showDialogFragment(getActivity(), DIALOG_SHOW_DELETE_ITEM, menuInfo.id);
                break;
            default:
                used = super.onContextItemSelected(item);
        }
        return used;
    }

    /**
     * Adds the row id if it is absent and removes it if present. The first selection starts the
     * action mode through the host. Emptying the set finishes the mode, whose onDestroyActionMode
     * clears the selection and redraws. Any other change invalidates the mode, updates the
     * select-all item and redraws the rows.
     */
    private void toggleSelectWithAdapterPosition(int adapterPosition) {
        Long id = adapter.getItemId(adapterPosition);
        boolean keyExists = mSelected.containsKey(id);

        if (!keyExists) {
            mSelected.put(id, adapterPosition);
        } else
            mSelected.remove(id);

        if (actionMode != null) {
            if (mSelected.isEmpty()) {
                actionMode.finish();
                // Returns early because finish() runs onDestroyActionMode, which already resets
                // the selection and refreshes the list.
                return;
            }
        } else {
            actionMode = mCallbacks.startActionMode(actionModeCallback);
        }
        // Invalidating runs onPrepareActionMode, which fetches mSelectAll before
        // computeSelectAllVisibility uses it.
        actionMode.invalidate();

        computeSelectAllVisibility();

        adapter.notifyDataSetChanged();
    }

    // Hides select all button if all items are checked
    private void computeSelectAllVisibility() {
        // Compares counts, e.g. 3 selected of 3 rows hides select-all, and 2 of 3 shows it.
        if (mSelected.size() == adapter.getCount()) {
            actionModeCallback.showSelectAll(false);
        } else
            actionModeCallback.showSelectAll(true);
    }

    /**
     * Toggles only unselected rows, so each toggle adds an id and the set never empties while the
     * loop runs; the action mode therefore stays open.
     */
    private void selectAll() {
        if (adapter.getCount() != 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Long id = adapter.getItemId(i);
                if (!mSelected.containsKey(id)) {
                    toggleSelectWithAdapterPosition(i);
                }
            }
        }
    }

    /**
     * A null itemId means the whole selection, so the message counts mSelected, e.g. 4 selected
     * rows format the text with 4. The dialog is shown through the child fragment manager so that
     * its getParentFragment returns this fragment.
     */
    protected void showDialogFragment(FragmentActivity activity, int dialogId, Long itemId) {
        String message = "";
        int titleId = 0;

        switch (dialogId) {
            case DIALOG_SHOW_DELETE_ITEM: {
                titleId = R.string.dialogConfirmDelete;
                int amount = 1;
                if (itemId == null)
                    amount = mSelected.size();
                message = String.format(getString(R.string.dialogDeleteItems), amount);
            }
            break;
        }

        DialogFragment newFragment = SpeechTranslationListFragment.AlertDialogFragment.newInstance(
                dialogId, itemId, titleId, message);
        newFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Deletes the given row or, when itemId is null, every selected row, then empties the
     * selection and ends the action mode.
     */
    public void doPositiveClick(int dialogId, Long itemId) {
        switch (dialogId) {
            case DIALOG_SHOW_DELETE_ITEM:
                if (itemId != null)
                    DataHelperTranslation.deleteTranslation(getActivity(), itemId);
                else {
                    for (Long id : mSelected.keySet()) {
                        DataHelperTranslation.deleteTranslation(getActivity(), id);
                    }
                    mSelected.clear();
                    if (actionMode != null)
                        actionMode.finish();
                }

                break;
        }
    }

    @SuppressWarnings("EmptyMethod")
    public void doNegativeClick(int dialogId, Long itemId) {
        //Nothing to do
    }

    public static class AlertDialogFragment extends DialogFragment {

        /**
         * item_id is stored only when not null. A missing key reads back as 0 in onCreateDialog,
         * which maps 0 to null, the selection case; a stored id of 0 reads back the same way.
         */
        public static AlertDialogFragment newInstance(int dialogId, Long itemId, int title,
                                                      String message) {
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("dialog_id", dialogId);
            if (itemId != null)
                args.putLong("item_id", itemId);
            args.putInt("title", title);
            args.putString("message", message);

            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int dialogId = getArguments().getInt("dialog_id");
            final Long itemId;
            if (getArguments().getLong("item_id") == 0L)
                itemId = null;
            else
                itemId = getArguments().getLong("item_id");

            int title = getArguments().getInt("title");

            String message = getArguments().getString("message");

            // Both buttons forward to the parent fragment with the dialog id and item id.
            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.buttonYes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    ((SpeechTranslationListFragment) getParentFragment())
                                            .doPositiveClick(dialogId, itemId);
                                }
                            })
                    .setNegativeButton(R.string.buttonNo,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    ((SpeechTranslationListFragment) getParentFragment())
                                            .doNegativeClick(dialogId, itemId);

                                }
                            }).create();
        }
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(Long id);

        /**
         * The host starts the action mode and returns it; the fragment keeps the result in
         * actionMode.
         */
        ActionMode startActionMode(ActionMode.Callback mCallback);
    }

    class TranslationAdapter extends CursorAdapter {

        public TranslationAdapter() {
            // Flags of 0 turn off automatic requery; new data arrives only through the loader and
            // swapCursor.
            super(getActivity(), null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = mInflater.inflate(R.layout.tts_translation_list_row,
                    viewGroup, false);
            view.setId(R.layout.tts_translation_list_row);

            TranslationViewHolder holder = new TranslationViewHolder();

            holder.tvShort = (TextView) view.findViewById(R.id.textShort);
            holder.tvLong = (TextView) view.findViewById(R.id.textLong);

            // The holder in the tag lets bindView skip the findViewById lookups when a row is
            // reused.
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TranslationViewHolder holder = (TranslationViewHolder) view.getTag();

            holder.tvShort.setText(cursor.getString(cursor.getColumnIndex(
                    TranslationContract.TranslationEntry.COLUMN_NAME_SHORT)));
            holder.tvLong.setText(cursor.getString(cursor.getColumnIndex(
                    TranslationContract.TranslationEntry.COLUMN_NAME_LONG)));

            // Highlighting is keyed by row id, so it follows the data, not the list position.
            boolean selected = mSelected.containsKey(cursor.getLong(cursor.getColumnIndex("_id")));
            if (selected) {
                view.setBackgroundColor(getResources().getColor(
                        R.color.lv_item_selected));
            } else
                view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Swipe-To-Dismiss support
        public TranslationVO remove(long id) {
            // The row is read before it is deleted so that undo has the values to insert again.
            TranslationVO translation = DataHelperTranslation.getTranslation(getActivity().getApplicationContext(), id);
            DataHelperTranslation.deleteTranslation(getActivity().getApplicationContext(), id);
            return translation;
        }

        public void insert(TranslationVO translation) {
            DataHelperTranslation.insertTranslation(getActivity().getApplicationContext(), translation);
        }

        class TranslationViewHolder {
            public TextView tvShort;
            public TextView tvLong;
        }
    }

    class ActionModeCallback implements ActionMode.Callback {
        private MenuItem mSelectAll;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.translation_list_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The select-all item is fetched again on each prepare, since each mode inflates a new
            // menu.
            mSelectAll = menu.findItem(R.id.select_all);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether through finish() or by the user closing it. It
            // clears the selection, redraws the rows without highlight and turns long press back
            // on.
            actionMode = null;
            mSelectAll = null;
            mSelected.clear();
            adapter.notifyDataSetChanged();
            registerForContextMenu(getListView());
        }

        public void showSelectAll(boolean bool) {
            // mSelectAll is set only while a mode is active, so nothing happens outside one.
            if (actionMode != null)
                mSelectAll.setVisible(bool);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // A null id asks to delete every selected row.
                    showDialogFragment(getActivity(), DIALOG_SHOW_DELETE_ITEM, null);
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
            }
            return true;
        }
    }


}

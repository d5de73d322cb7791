package de.melravo.android.firealert2.menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the slide-out menu: section headers and entries. The item id of a row is its menu item
 * id; sections cannot be clicked.
 */
public class MenuListViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ListView listView;
	private final List<IMenuListViewRow> rows = new ArrayList<IMenuListViewRow>();

	public MenuListViewAdapter(Context context, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	public void addSection(String title) {
		rows.add(new ListViewMenuSection(inflater, listView, title));
		notifyDataSetChanged();
	}

	public void add(int itemId, int icon, String title) {
		rows.add(new ListViewMenuEntry(inflater, listView, itemId, icon, title));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rows.get(position).getId();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(rows.get(position) instanceof ListViewMenuSection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position).getView(convertView);
	}
}

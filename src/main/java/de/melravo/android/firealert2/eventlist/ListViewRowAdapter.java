package de.melravo.android.firealert2.eventlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of rows that build their own views. The item is the row's item, and the item id
 * is the row's id.
 */
public class ListViewRowAdapter extends BaseAdapter {

	protected final List<IListViewRow> rows = new ArrayList<IListViewRow>();

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		return rows.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position).getView(convertView);
	}
}

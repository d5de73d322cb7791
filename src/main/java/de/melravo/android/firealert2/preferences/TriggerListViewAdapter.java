package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the triggers as ListViewTriggerRow rows. getItem returns the row's Trigger and the item
 * id is the trigger id.
 */
public class TriggerListViewAdapter extends BaseAdapter {

	private final List<ListViewTriggerRow> rows = new ArrayList<ListViewTriggerRow>();

	public TriggerListViewAdapter(Context context, ListView listView, List<Trigger> triggers) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Trigger trigger : triggers) {
			rows.add(new ListViewTriggerRow(context, inflater, listView, trigger));
		}
	}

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

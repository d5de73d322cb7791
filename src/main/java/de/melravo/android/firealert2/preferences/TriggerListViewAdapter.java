package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import de.melravo.android.firealert2.eventlist.ListViewRowAdapter;

import java.util.List;

/**
 * Shows the triggers as ListViewTriggerRow rows. getItem returns the row's Trigger and the item
 * id is the trigger id.
 */
public class TriggerListViewAdapter extends ListViewRowAdapter {

	public TriggerListViewAdapter(Context context, ListView listView, List<Trigger> triggers) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Trigger trigger : triggers) {
			rows.add(new ListViewTriggerRow(context, inflater, listView, trigger));
		}
	}
}

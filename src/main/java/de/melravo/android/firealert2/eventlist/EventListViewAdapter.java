package de.melravo.android.firealert2.eventlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.model.EventContainer;
import de.melravo.android.firealert2.model.MessageVO;

import java.util.List;

/**
 * Shows messages and calls in one list. The view type of a row is its event type (0 message,
 * 1 call), and the item id is the event's id.
 */
public class EventListViewAdapter extends ListViewRowAdapter {

	public EventListViewAdapter(Context context, ListView listView, List<EventContainer> events, boolean invert) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (EventContainer event : events) {
			if (event instanceof MessageVO) {
				rows.add(new ListViewMessageRow(context, inflater, listView, (MessageVO) event, invert));
			} else if (event instanceof CallVO) {
				rows.add(new ListViewCallRow(context, inflater, listView, (CallVO) event, invert));
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).getViewType();
	}
}

/*
 * Renders one call event as a list row. The constructor stores the inflater, the parent and the
 * call data. getView either inflates the call layout and caches its child views in a ViewHolder
 * tag, or takes a recycled view and reads that tag back. It then binds the call's colour, sender,
 * trigger name, time and icon. Unread calls are drawn bold, and the inverse flag turns the texts
 * black. getViewType reports the call entry of Constants.EventType, so call rows can be told apart
 * from other row kinds.
 */
package de.melravo.android.firealert2.eventlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Utils;

public class ListViewCallRow implements IListViewRow, Constants
{
	private final Context mContext;
	private final LayoutInflater inflater;
	private final ViewGroup parent;
	private final CallVO call;
	/**
	 * When true, the row's texts are drawn in black.
	 */
	private final boolean inverse;
	
	public ListViewCallRow(Context context, LayoutInflater inflater, ViewGroup parent, CallVO call, boolean inverse)
	{
		this.mContext = context;
		this.inflater = inflater;
		this.parent = parent;
		this.call = call;
		this.inverse = inverse;
	}
	
	/**
	 * The else branch casts convertView's tag to this class's ViewHolder, so convertView must come
	 * from this method, that is from a row with the same view type.
	 */
	@Override
	public View getView(View convertView)
	{
		ViewHolder holder = null;
		View view;
		if (convertView == null) {
			// attachToRoot is false, so parent only supplies layout parameters and the returned
			// view is not yet added to it.
			view = inflater.inflate(R.layout.lv_row_simple_call, parent, false);
	
			holder = new ViewHolder();
			holder.tvEventTriggerColor = (TextView) view.findViewById(R.id.call_event_trigger_color);
			holder.tvEventSender = (TextView) view.findViewById(R.id.call_event_sender);
			holder.tvEventTriggerName = (TextView) view.findViewById(R.id.call_event_trigger_name);
			holder.tvEventTime = (TextView) view.findViewById(R.id.call_event_time);
			holder.ivEventTypeIcon = (ImageView) view.findViewById(R.id.call_event_type);
	
			view.setTag(holder);
		} else {
			// view is reused so get values/references from ViewHolder
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		holder.tvEventTriggerColor.setBackgroundColor(call.CALL_TRIGGER_COLOR);
		holder.tvEventSender.setText(call.CALL_SENDER);
		holder.tvEventTriggerName.setText(call.CALL_TRIGGER_NAME);
		holder.tvEventTime.setText(Utils.getDisplayDateTime(mContext, call.EVENT_TIMESTAMP));
		holder.ivEventTypeIcon.setImageResource(R.drawable.ic_listview_call_ics);

		// When inverse is false, the text colours are not touched here.
		if(inverse)
		{
			holder.tvEventSender.setTextColor(Color.BLACK);
			holder.tvEventTriggerName.setTextColor(Color.BLACK);
			holder.tvEventTime.setTextColor(Color.BLACK);
		}
		
		// Both branches set the typeface, so a recycled view that showed an unread call is reset
		// to normal for a read one, and the other way round.
		if (call.CALL_READ) {
			holder.tvEventSender.setTypeface(Typeface.DEFAULT);
			holder.tvEventTriggerName.setTypeface(Typeface.DEFAULT);
			holder.tvEventTime.setTypeface(Typeface.DEFAULT);
		}
		else {
			holder.tvEventSender.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventTriggerName.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventTime.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		return view;
	}

	private static class ViewHolder
	{
		TextView tvEventSender;
		TextView tvEventTriggerName;
		TextView tvEventTriggerColor;
		TextView tvEventTime;
		ImageView ivEventTypeIcon;
	}

	@Override
	public int getViewType()
	{
		// Uses the enum's ordinal, so reordering EventType changes this value.
		return Constants.EventType.FIREALERT2_TYPE_CALL.ordinal();
	}

	@Override
	public long getId()
	{
		// The row id is the call's id, so the same call keeps the same id however often it is
		// rebound.
		return call.CALL_ID;
	}

	@Override
	public Object getItem()
	{
		return null;
	}

}

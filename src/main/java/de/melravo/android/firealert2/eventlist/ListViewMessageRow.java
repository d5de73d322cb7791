/*
 * Renders one SMS/MMS message event as a list row. getView either inflates the message layout and
 * caches its seven child views in a ViewHolder tag, or reuses a recycled view through that tag. It
 * then binds colour, sender, optional subject, body, trigger name, time and icon. The body gets
 * two lines when a subject is shown and three when it is hidden. Unread messages are drawn bold,
 * the inverse flag turns all texts black, and getViewType reports the SMS/MMS entry of
 * Constants.EventType.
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
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.Utils;
import de.melravo.android.firealert2.widgets.EllipsizingTextView;

public class ListViewMessageRow implements IListViewRow, Constants
{
	private final Context mContext;
	private final LayoutInflater inflater;
	private final ViewGroup parent;
	private final MessageVO message;
	/**
	 * When true, every text of the row is drawn in black.
	 */
	private final boolean inverse;
	
	public ListViewMessageRow(Context context, LayoutInflater inflater, ViewGroup parent, MessageVO message, boolean inverse)
	{
		this.mContext = context;
		this.inflater = inflater;
		this.parent = parent;
		this.message = message;
		this.inverse = inverse;
	}
	
	/**
	 * A recycled convertView must carry this class's ViewHolder tag, so it has to come from a row
	 * of the same view type; a call row's tag would fail the cast.
	 */
	@Override
	public View getView(View convertView)
	{
		ViewHolder holder = null;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.lv_row_simple_message, parent, false);
	
			holder = new ViewHolder();
			holder.tvEventTriggerColor = (TextView) view.findViewById(R.id.message_event_trigger_color);
			holder.tvEventSender = (TextView) view.findViewById(R.id.message_event_sender);
			holder.tvEventSubject = (TextView) view.findViewById(R.id.message_event_subject);
			// The body view in the layout must be an EllipsizingTextView, or this cast throws
			// ClassCastException.
			holder.tvEventBody = (EllipsizingTextView) view.findViewById(R.id.message_event_body);
			holder.tvEventTriggerName = (TextView) view.findViewById(R.id.message_event_trigger_name);
			holder.tvEventTime = (TextView) view.findViewById(R.id.message_event_time);
			holder.ivEventTypeIcon = (ImageView) view.findViewById(R.id.messages_event_type);
	
			view.setTag(holder);
		} else {
			view = convertView;
			// view is reused so get values/references from ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvEventTriggerColor.setBackgroundColor(message.MESSAGE_TRIGGER_COLOR);
		holder.tvEventSender.setText(message.MESSAGE_SENDER);
		// A null or empty subject hides the subject view with GONE and gives its line to the body.
		// For example, subject "Alarm" shows the subject plus 2 body lines, while "" shows 3 body
		// lines. Both branches set the visibility, so a recycled row that hid its subject shows it
		// again.
		if(message.MESSAGE_SUBJECT != null && !message.MESSAGE_SUBJECT.equals(""))
		{
			holder.tvEventSubject.setVisibility(View.VISIBLE);
			holder.tvEventSubject.setText(message.MESSAGE_SUBJECT);
			holder.tvEventBody.setMaxLines(2);
		}
		else
		{
			holder.tvEventSubject.setVisibility(View.GONE);
			holder.tvEventBody.setMaxLines(3);
		}
		holder.tvEventBody.setText(message.MESSAGE_BODY);
		holder.tvEventTriggerName.setText(message.MESSAGE_TRIGGER_NAME);
		// The time is formatted for display by Utils.getDisplayDateTime with this row's context.
		holder.tvEventTime.setText(Utils.getDisplayDateTime(mContext, message.EVENT_TIMESTAMP));
		holder.ivEventTypeIcon.setImageResource(R.drawable.ic_listview_message_ics);

		// When inverse is false, the text colours are left as they are.
		if(inverse)
		{
			holder.tvEventSender.setTextColor(Color.BLACK);
			holder.tvEventSubject.setTextColor(Color.BLACK);
			holder.tvEventBody.setTextColor(Color.BLACK);
			holder.tvEventTriggerName.setTextColor(Color.BLACK);
			holder.tvEventTime.setTextColor(Color.BLACK);
		}
		
		// Every text view's typeface is set in both branches, so a recycled row never keeps bold
		// from a previous unread message.
		if (message.MESSAGE_READ) {
			holder.tvEventSender.setTypeface(Typeface.DEFAULT);
			holder.tvEventSubject.setTypeface(Typeface.DEFAULT);
			holder.tvEventBody.setTypeface(Typeface.DEFAULT);
			holder.tvEventTriggerName.setTypeface(Typeface.DEFAULT);
			holder.tvEventTime.setTypeface(Typeface.DEFAULT);
		}
		else {
			holder.tvEventSender.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventSubject.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventBody.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventTriggerName.setTypeface(Typeface.DEFAULT_BOLD);
			holder.tvEventTime.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
		return view;
	}

	private static class ViewHolder
	{
		TextView tvEventSender;
		TextView tvEventSubject;
		EllipsizingTextView tvEventBody;
		TextView tvEventTriggerName;
		TextView tvEventTriggerColor;
		TextView tvEventTime;
		ImageView ivEventTypeIcon;
	}

	@Override
	public int getViewType()
	{
		// Uses the enum's ordinal, so reordering EventType changes this value.
		return Constants.EventType.FIREALERT2_TYPE_SMS_MMS.ordinal();
	}

	@Override
	public long getId()
	{
		// The row id is the message's id.
		return message.MESSAGE_ID;
	}

	@Override
	public Object getItem()
	{
		return null;
	}

}

/*
 * Shows one trigger as a row in a list view. The constructor copies the trigger's fields once,
 * turning a contact-URI sender into a phone number or email, or into a "contact not available"
 * text. getView then binds those copied values into a row view, either newly inflated or recycled,
 * and keeps its child views in a ViewHolder stored in the view's tag. Because the values are
 * copied up front, later changes to the Trigger only show up in a newly built row.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.eventlist.IListViewRow;
import de.melravo.android.firealert2.utils.Constants;
import de.melravo.android.firealert2.utils.ContactServices;

public class ListViewTriggerRow implements IListViewRow, Constants {
	
	final Trigger trigger;
	
	final int triggerId;
	final boolean triggerStatus;
	final String triggerName;
	final int triggerType;
	final String triggerSubjectBody;
	final int triggerColor;
	
	/**
	 * Not final, because it may be set twice: first from the contact lookup, then replaced by the
	 * placeholder text.
	 */
	String triggerSender;
	
	private final Context mContext;
	private final LayoutInflater inflater;
	private final ViewGroup parent;
	
	ListViewTriggerRow(Context context, LayoutInflater inflater, ViewGroup parent, Trigger trigger) {
		this.mContext = context;
		this.inflater = inflater;
		this.parent = parent;
		
		this.trigger = trigger;
		
		triggerId = trigger.getTriggerId();
		triggerStatus = trigger.isTriggerEnabled();
		triggerName = trigger.getTriggerName();
		
		// Senders with the contact URI prefix are looked up through the content resolver when the
		// row is built, so each new row runs one contacts query. Any other sender is shown as
		// stored.
		if (trigger.getTriggerSender().startsWith(FIREALERT2_CONTACT_URI_PREFIX)) {
			triggerSender = ContactServices.getNumberOrEmail(context.getContentResolver(), Uri.parse(trigger.getTriggerSender()));
			// A null from the lookup means the contact could not be resolved. The localized
			// placeholder stored here is the same text getView compares against to colour the
			// sender red.
			if (triggerSender == null) {
				triggerSender = context.getString(R.string.contactNotAvailable);
			}
		} else {
			triggerSender = trigger.getTriggerSender();
		}
		
		triggerSubjectBody = trigger.getTriggerSubjectBody();
		triggerType = trigger.getTriggerType();
		
		triggerColor = trigger.getTriggerColor();
	}

	@Override
	public long getId() {
		return triggerId;
	}

	@Override
	public int getViewType() {
		// Every row reports type 0, so any recycled view passed to getView was built from this
		// same layout and holds a ViewHolder in its tag.
		return 0;
	}

	@Override
	public View getView(View convertView) {
		View rowView;
		ViewHolder viewHolder;
		
		if (convertView == null) {
			// The parent is passed only for layout parameters; attachToRoot false leaves adding
			// the row to the list view.
			rowView = inflater.inflate(R.layout.preference_trigger_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTriggerText = (TextView) rowView.findViewById(R.id.trigger_name);
			viewHolder.tvTriggerSummarySender = (TextView) rowView.findViewById(R.id.trigger_summary_sender);
			viewHolder.tvTriggerColor = (TextView) rowView.findViewById(R.id.trigger_color);
			viewHolder.ivTriggerType = (ImageView) rowView.findViewById(R.id.trigger_type);
			viewHolder.tvTriggerSummarySubjectBody = (TextView) rowView.findViewById(R.id.trigger_summary_subject_body);
			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		viewHolder.tvTriggerText.setText(triggerName);
		viewHolder.tvTriggerSummarySender.setText(mContext.getString(R.string.trigger_lv_sender) + " " + triggerSender);
		// The red background marks an unresolved contact. The transparent branch is needed because
		// a recycled view may still be red from an earlier row.
		if (triggerSender.equals(mContext.getString(R.string.contactNotAvailable))) {
			viewHolder.tvTriggerSummarySender.setBackgroundColor(Color.RED);
		} else {
			viewHolder.tvTriggerSummarySender.setBackgroundColor(Color.TRANSPARENT);
		}
		viewHolder.tvTriggerColor.setBackgroundColor(triggerColor);
		// 0 = message trigger, 1 = call trigger
		switch (triggerType) {
		case 0:
			// The icon depends on both the type and the enabled flag, e.g. a disabled call trigger
			// gets the call_disabled drawable.
			if (triggerStatus) {
				viewHolder.ivTriggerType.setImageResource(R.drawable.ic_listview_message_enabled);
			} else {
				viewHolder.ivTriggerType.setImageResource(R.drawable.ic_listview_message_disabled);
			}
			viewHolder.tvTriggerSummarySubjectBody.setText(mContext.getString(R.string.trigger_lv_subject_body) + " " + triggerSubjectBody);
			break;
		case 1:
			if (triggerStatus) {
				viewHolder.ivTriggerType.setImageResource(R.drawable.ic_listview_call_enabled);
			} else {
				viewHolder.ivTriggerType.setImageResource(R.drawable.ic_listview_call_disabled);
			}
			// Call triggers have no subject or body. Setting a blank overwrites any subject text
			// left on a recycled view from a message row.
			viewHolder.tvTriggerSummarySubjectBody.setText(" ");
			break;
		default:
			break;
		}
		
		return rowView;
	}

	@Override
	public Object getItem() {
		return trigger;
	}

	/**
	 * Caches the row's child views so a recycled view skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tvTriggerText;
		TextView tvTriggerSummarySender;
		TextView tvTriggerColor;
		TextView tvTriggerSummarySubjectBody;
		ImageView ivTriggerType;
	}
}

/*
 * Opens the detail screen for one stored event. Type 0 chooses the message view and type 1 the
 * call view, and the type and id are passed as extras for EventDetailsActivity to read back.
 */
package de.melravo.android.firealert2;

import android.content.Context;
import android.content.Intent;

import de.melravo.android.firealert2.utils.Constants;

public class EventDetails implements Constants {

	private Context mContext;	// Context
	private int type;			// Message type
	private long id;			// Message or Call Id
	
	public EventDetails(Context mContext, int type, long id) {
		this.mContext = mContext;
		this.type = type;
		this.id = id;
	}
	
	public void startActivity() {
		Intent mIntent = null;
		switch (type) {
		case 0:
			mIntent = new Intent(mContext, EventMessageDetailsActivity.class);
			break;
		case 1:
			mIntent = new Intent(mContext, EventCallDetailsActivity.class);
			break;
		}

		mIntent.putExtra(FIREALERT2_EXTRA_EVENT_TYPE, type);
		mIntent.putExtra(FIREALERT2_EXTRA_EVENT_ID, id);
		// Needed because mContext may not be an activity, and starting an activity from a
		// non-activity context requires a new task.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(mIntent);
	}
}

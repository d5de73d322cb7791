/*
 * Shows the stored details of one call event. On each resume, the id read by the base class is
 * resolved to a CallVO, and the screen is themed and filled from it; if no call is found, the
 * activity closes. The border takes the trigger's color, while the inner groups and text follow
 * the background preference.
 */
package de.melravo.android.firealert2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melravo.android.firealert2.model.CallVO;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Utils;

public class EventCallDetailsActivity extends EventDetailsActivity {

	private CallVO call;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventscreen_calldetails);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading in onResume rather than onCreate means the fields reflect the database each time
		// the screen returns to the front.
		call = getCall();
		if (call == null) {
			finish();
		} else {
			ViewGroup root = (ViewGroup) findViewById(R.id.eventscreen_calldetails);
			setBackgroundColor(root);
			ViewGroup border = (ViewGroup) findViewById(R.id.border);
			border.setBackgroundColor(call.CALL_TRIGGER_COLOR);
			// Applied after the border color, so nested groups inside the border get the theme
			// color while the border itself keeps the trigger color.
			setBackgroundColorInfield(border);

			setTextColor(root);
			setValues();
		}
	}

	private void setValues() {
		// set sender name
		String contactName = ContactServices.getContactNameFromNumber(getContentResolver(), call.CALL_SENDER);
		TextView senderText1 = (TextView) findViewById(R.id.titleText1);
		TextView senderText2 = (TextView) findViewById(R.id.titleText2);
		// A known contact gets the name on the first line and the raw number below it; otherwise
		// the number alone is shown and the second line is hidden.
		if (contactName != null) {
			senderText1.setText(contactName);
			senderText2.setText(call.CALL_SENDER);
			senderText2.setVisibility(View.VISIBLE);
		} else {
			senderText1.setText(call.CALL_SENDER);
			senderText2.setVisibility(View.GONE);
		}

		// set trigger
		TextView trigger = (TextView) findViewById(R.id.trigger);
		trigger.setText(call.CALL_TRIGGER_NAME);
		// set received date/time
		TextView dateTimeReceived = (TextView) findViewById(R.id.date_time_received);
		dateTimeReceived.setText(Utils.getDisplayDateTime(this, call.EVENT_TIMESTAMP));
		// set picked up date/time
		TextView dateTimePickedUp = (TextView) findViewById(R.id.date_time_pickedUp);
		dateTimePickedUp.setText(Utils.getDisplayDateTime(this, call.CALL_PICKUP_TIME));
	}
}

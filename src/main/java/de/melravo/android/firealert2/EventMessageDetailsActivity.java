/*
 * Shows the stored details of one message event, like the call screen but with more fields. The
 * message is loaded by id on each resume, the screen is themed and the border takes the trigger
 * color. Then the sender, subject and body, trigger, four timestamps and origin are filled in. The
 * activity finishes when no message exists for the id.
 */
package de.melravo.android.firealert2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melravo.android.firealert2.enums.MessageTyp;
import de.melravo.android.firealert2.model.MessageVO;
import de.melravo.android.firealert2.utils.ContactServices;
import de.melravo.android.firealert2.utils.Utils;
import de.melravo.android.firealert2.widgets.NavTextView;

public class EventMessageDetailsActivity extends EventDetailsActivity {

	private MessageVO message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventscreen_messagedetails);

	}

	@Override
	protected void onResume() {
		super.onResume();

		message = getMessage();
		if (message == null) {
			// Closing here keeps the views from being filled from a null message.
			finish();
		} else {
			ViewGroup root = (ViewGroup) findViewById(R.id.eventscreen_messagedetails);
			setBackgroundColor(root);
			ViewGroup border = (ViewGroup) findViewById(R.id.border);
			border.setBackgroundColor(message.MESSAGE_TRIGGER_COLOR);
			setBackgroundColorInfield(border);

			setTextColor(root);
			setValues();
		}
	}

	private void setValues() {
		// set sender name
		String contactName = ContactServices.getContactNameFromNumber(getContentResolver(), message.MESSAGE_SENDER);
		TextView senderText1 = (TextView) findViewById(R.id.titleText1);
		TextView senderText2 = (TextView) findViewById(R.id.titleText2);
		// Contact lookup by sender: the name goes on the first line with the address below it, or
		// the address alone is shown and the second line is hidden.
		if (contactName != null) {
			senderText1.setText(contactName);
			senderText2.setText(message.MESSAGE_SENDER);
			senderText2.setVisibility(View.VISIBLE);
		} else {
			senderText1.setText(message.MESSAGE_SENDER);
			senderText2.setVisibility(View.GONE);
		}

		// set subject and body
		NavTextView subjectMessage = (NavTextView) findViewById(R.id.subject_message);
		// Subject and body go into one custom view; the third argument is passed as 0.
		subjectMessage.setText(message.MESSAGE_SUBJECT, message.MESSAGE_BODY, 0.f);

		// set trigger
		TextView trigger = (TextView) findViewById(R.id.trigger);
		trigger.setText(message.MESSAGE_TRIGGER_NAME);
		// set send date/time
		TextView dateTimeSend = (TextView) findViewById(R.id.date_time_send);
		// The sent time comes from the message itself, while the received time below is the
		// EVENT_TIMESTAMP set when the app got it.
		dateTimeSend.setText(Utils.getDisplayDateTime(this, message.MESSAGE_SENT_TIME));
		// set received date/time
		TextView dateTimeReceived = (TextView) findViewById(R.id.date_time_received);
		dateTimeReceived.setText(Utils.getDisplayDateTime(this, message.EVENT_TIMESTAMP));
		// set confirmed date/time
		TextView dateTimeConfirmed = (TextView) findViewById(R.id.date_time_confirmed);
		dateTimeConfirmed.setText(Utils.getDisplayDateTime(this, message.MESSAGE_CONFIRM_TIME));
		// set answered date/time
		TextView dateTimeAnswered = (TextView) findViewById(R.id.date_time_answered);
		dateTimeAnswered.setText(Utils.getDisplayDateTime(this, message.MESSAGE_ANSWER_TIME));
		// set origin
		TextView origin = (TextView) findViewById(R.id.origin);
		// The origin shows the channel the message arrived through, converted to text by
		// MessageTyp.
		origin.setText(MessageTyp.getText(this, message.MESSAGE_TYPE));
	}
}

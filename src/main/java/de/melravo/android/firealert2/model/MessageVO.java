/*
 * Record of one received message with its texts, times, trigger link, answer details and type.
 * Extending EventContainer gives it a timestamp and ordering by that timestamp, so messages sort
 * alongside calls.
 */
package de.melravo.android.firealert2.model;

import de.melravo.android.firealert2.enums.MessageTyp;

public class MessageVO extends EventContainer {
	
	private static final long serialVersionUID = 1L;
	
	public static final String msgIdColumn = "_id";
	public static final String msgSenderColumn = "sender";
	public static final String msgSubjectColumn = "subject";
	public static final String msgMessageColumn = "message";
	public static final String msgSentTimeColumn = "sent_time";
	public static final String msgReceivedTimeColumn = "received_time";
	public static final String msgConfirmTimeColumn = "confirm_time";
	public static final String msgAnswerTimeColumn = "answer_time";
	public static final String msgTriggerIdColumn = "trigger_id";
	public static final String msgTriggerNameColumn = "trigger_name";
	public static final String msgReadColumn = "read";
	public static final String msgAnswerReceiverColumn = "answer_receiver";
	public static final String msgAnswerTextColumn = "answer_text";
	public static final String msgTriggerColorColumn = "trigger_color";
	/**
	 * Column for the type, which is held in MESSAGE_TYPE as a MessageTyp value rather than as
	 * text.
	 */
	public static final String msgType = "type";	
	
	public long MESSAGE_ID;
	/**
	 * String fields start empty, so they are not null unless they are assigned null; MESSAGE_TYPE
	 * has no initializer and starts null.
	 */
	public String MESSAGE_SENDER = "";
	public String MESSAGE_SUBJECT = "";
	public String MESSAGE_BODY = "";
	/**
	 * Sent, confirm and answer times are plain longs and start at 0 when never set.
	 */
	public long MESSAGE_SENT_TIME;
	public long MESSAGE_CONFIRM_TIME;
	public long MESSAGE_ANSWER_TIME;
	public int MESSAGE_TRIGGER_ID;
	public String MESSAGE_TRIGGER_NAME = "";
	public boolean MESSAGE_READ;
	public String MESSAGE_ANSWER_RECEIVER = "";
	public String MESSAGE_ANSWER_TEXT = "";
	public int MESSAGE_TRIGGER_COLOR;
	public MessageTyp MESSAGE_TYPE;
}

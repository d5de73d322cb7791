package de.melravo.android.firealert2.model;

/**
 * Record of one logged call. Extending EventContainer gives it a timestamp and ordering by that
 * timestamp, so calls can be sorted together with other events.
 */
public class CallVO extends EventContainer {

	private static final long serialVersionUID = 1L;
	
	public static final String callIdColumn = "_id";
	public static final String callSenderColumn = "sender";
	public static final String callReceivedTimeColumn = "received_time";
	public static final String callPickupTimeColumn = "pickup_time";
	public static final String callReadColumn = "read";
	public static final String callTriggerIdColumn = "trigger_id";
	public static final String callTriggerNameColumn = "trigger_name";
	public static final String callTriggerColorColumn = "trigger_color";

	public long CALL_ID;
	/**
	 * Text fields start as empty strings, so they are not null unless they are assigned null.
	 */
	public String CALL_SENDER = "";
	public long CALL_PICKUP_TIME;
	public boolean CALL_READ;
	public int CALL_TRIGGER_ID;
	public String CALL_TRIGGER_NAME = "";
	public int CALL_TRIGGER_COLOR;
}

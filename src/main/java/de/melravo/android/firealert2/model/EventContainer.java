package de.melravo.android.firealert2.model;

import java.io.Serializable;

/**
 * Base for logged events that orders them by EVENT_TIMESTAMP, ascending; Long.compareTo avoids the
 * overflow a subtraction could give, so timestamp 5 sorts before 9.
 */
public class EventContainer implements Comparable<EventContainer>, Serializable {

	private static final long serialVersionUID = 1L;
	
	public long EVENT_TIMESTAMP;

	@Override
	public int compareTo(EventContainer another) {
		return Long.valueOf(this.EVENT_TIMESTAMP).compareTo(Long.valueOf(another.EVENT_TIMESTAMP));
	}

}

/*
 * Enum giving each message origin a fixed integer code and a localized label. fromInt turns a
 * stored code back into its constant, and getText picks the string resource for a constant.
 */
package de.melravo.android.firealert2.enums;

import android.content.Context;

import de.melravo.android.firealert2.R;

public enum MessageTyp
{
	UNKNOWN(0), SMS(1), FLASH_SMS(2), MMS(3), K9_MAIL(4), NOTIFY_MY_ANDROID(5), GOOGLE_VOICE_SMS(6);
	
	private int value;
	
	private MessageTyp(int value)
	{
		this.value = value;
	}
	
	/**
	 * Scans values() in declaration order and returns null for a code that has no constant, such
	 * as 7 or -1, so callers must check the result.
	 */
	public static MessageTyp fromInt(int value)
	{
		for(MessageTyp typ: MessageTyp.values())
			if(typ.getValue() == value)
				return typ;
		
		return null;
	}
	
	public int getValue()
	{
		return this.value;
	}
	
	/**
	 * A null value throws NullPointerException at the switch. UNKNOWN has no case of its own and
	 * falls to the default label.
	 */
	public static String getText(Context context, MessageTyp value)
	{
		String ret;
		
		switch(value)
		{
			case SMS:					ret = context.getString(R.string.origin_sms); break;
			case MMS:					ret = context.getString(R.string.origin_mms); break;
			case FLASH_SMS:				ret = context.getString(R.string.origin_flash_sms); break;
			case K9_MAIL:				ret = context.getString(R.string.origin_k9_mail); break;
			case NOTIFY_MY_ANDROID:		ret = context.getString(R.string.origin_notify_my_android); break;
			case GOOGLE_VOICE_SMS:		ret = context.getString(R.string.origin_google_voice_sms); break;
			default:					ret = context.getString(R.string.origin_unknown);
		}
		
		return ret;
	}
}

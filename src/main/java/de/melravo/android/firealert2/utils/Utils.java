package de.melravo.android.firealert2.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.format.DateFormat;

import de.melravo.android.firealert2.R;
import de.melravo.android.firealert2.model.MessageVO;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utility Class
 */
public class Utils implements Constants {
	
	/**
	 * Maps null to "" so callers can concatenate or compare without a null check.
	 */
	public static String nullCheck(String string) {
		return string == null ? "" : string;
	}
	
	@SuppressLint("UseValueOf")
	public static String getStringFromBooleanArray(boolean[] mArray) {
		StringBuilder rString = new StringBuilder();
        // Joins values with ";", e.g. {true, false} gives "true;false". An empty array gives "".
        for(int i = 0; i < mArray.length; ++i){
            rString.append(new Boolean(mArray[i]).toString());
            if (i < mArray.length-1) rString.append(";");
        }   
        return rString.toString();
	}
	
	public static boolean[] getBooleanArrayFromString(String mString) {
		int i = 0;
        // StringTokenizer skips empty tokens, so "true;;false" yields two entries. Any token other
        // than "true" (in any case) becomes false.
        StringTokenizer tokenizer = new StringTokenizer(mString, ";");
        boolean[] rArray = new boolean[tokenizer.countTokens()];       
        while(tokenizer.hasMoreTokens()) {
        	rArray[i] = Boolean.parseBoolean(tokenizer.nextToken());
        	i++;
        }
        return rArray;
	}

	public static MessageVO generateTestMessage(Context mContext) {
		MessageVO mMessage = new MessageVO();
		mMessage.MESSAGE_SENT_TIME  = System.currentTimeMillis();
		mMessage.EVENT_TIMESTAMP = System.currentTimeMillis();
		mMessage.MESSAGE_SENDER = mContext.getString(R.string.trigger_test_message_sender);
		mMessage.MESSAGE_SUBJECT = mContext.getString(R.string.trigger_test_message_subject);
		mMessage.MESSAGE_BODY = mContext.getString(R.string.trigger_test_message_body);
		return mMessage;
	}
	
	public static String getDisplayDateTime(Context mContext, long mTimestamp) {
		// A timestamp of 0 means "not set" and is shown as not available.
		if (mTimestamp == 0) return mContext.getString(R.string.not_available);
		else return DateFormat.getDateFormat(mContext).format(new Date(mTimestamp)) + " - " + DateFormat.getTimeFormat(mContext).format(new Date(mTimestamp));
	}
	
	public static String getDisplayCurrentDateTime(Context mContext) {
		return DateFormat.getDateFormat(mContext).format(new Date(System.currentTimeMillis())) + " - " + DateFormat.getTimeFormat(mContext).format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Returns the length of a given ringtone (at least one second) or 0 if no ringtone is given.
	 * 
	 * @param mContext Context
	 * @param mRingtone Ringtone
	 * @param forString true for milliseconds, false for seconds
	 * @return
	 */
	public static int getSoundLength(Context mContext, Uri mRingtone, boolean forString) {
		int soundDuration = 0;
		if (mRingtone != null) {
			MediaPlayer mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(mContext, mRingtone);
				mMediaPlayer.prepare();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any ringtone that is given reports at least 1000 ms.
			if (mMediaPlayer.getDuration() < 1000) soundDuration = 1000;
			else soundDuration = mMediaPlayer.getDuration();	
			mMediaPlayer.release();
		}
		// Integer division truncates, e.g. 2500 ms gives 2 seconds.
		if (!forString) soundDuration = soundDuration / 1000;
		return soundDuration;
	}
	
	/**
	 * Used to parse the length of a mediafile to a readable string
	 * described by a datestring
	 * 
	 * @param mContext
	 * @param mRingtone
	 * @return
	 */
	public static String getSoundLengthString(Context mContext, Uri mRingtone) {		
		SimpleDateFormat lengthFormat = new SimpleDateFormat("mm:ss");
		// the length is a duration, so the local time zone offset must not be applied
		lengthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The milliseconds are formatted as a time, e.g. 75000 gives "01:15".
		return lengthFormat.format(getSoundLength(mContext, mRingtone, true));
	}
	
	/**
	 * Returns null if any entry is not a number or exceeds 600000, or if the list has 30 or more
	 * entries. For example, "0, 500, 1000" gives {0, 500, 1000}.
	 */
	public static long[] parseVibratePattern(String stringPattern) {
		long[] pattern = null;
		int VIBRATE_PATTERN_MAX_ENTRIES = 30;
		int VIBRATE_PATTERN_MAX_MILLIS = 600000;
		ArrayList<Long> arrayListPattern = new ArrayList<Long>();
        String[] splitPattern = stringPattern.split(",");
        for (int i=0; i <splitPattern.length; i++) {
            Long l;
            try {
                l = Long.parseLong(splitPattern[i].trim());
            } catch (NumberFormatException e) {
                return pattern;
            }
            if (l > VIBRATE_PATTERN_MAX_MILLIS) return pattern;
            arrayListPattern.add(l);
        }
        
        int size = arrayListPattern.size();
        if (size > 0 && size < VIBRATE_PATTERN_MAX_ENTRIES) {
            pattern = new long[size];
            for (int i=0; i <pattern.length; i++) pattern[i] = arrayListPattern.get(i);            
        }
        return pattern;
	}
	
    public static String getEmailAddress(String string) {
    	String ret = null;
		if (string != null) {
			int atPosition = string.lastIndexOf("@");
			int addressFrom = 0;
			int addressTo = 0;
			int startPosition = string.lastIndexOf("<", atPosition);
			int endPosition = string.indexOf(">", atPosition);
			if (startPosition != -1 && startPosition < atPosition) addressFrom = startPosition + 1;
			if (endPosition != -1 && endPosition > atPosition) addressTo = endPosition;
			if (addressFrom < addressTo)	ret  = string.substring(addressFrom, addressTo).toLowerCase();
			else ret = string.toLowerCase();
		}
		return ret;
	}
    
    /**
     * explicit intent used, not the service name
     * 
     * @param context
     * @param implicitIntent - The original implicit intent
     * @return Intent - An explicit intent corresponding to the $implicitIntent, null if none can be created
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {

        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent;
        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        } else {
	        // Get component info and create ComponentName
	        ResolveInfo serviceInfo = resolveInfo.get(0);
	        String packageName = serviceInfo.serviceInfo.packageName;
	        String className = serviceInfo.serviceInfo.name;
	        ComponentName component = new ComponentName(packageName, className);
	
	        // Create a new intent. Use the old one for extras and such reuse
	        explicitIntent = new Intent(implicitIntent);
	
	        // Set the component to be explicit
	        explicitIntent.setComponent(component);
        }
        return explicitIntent;
	}
	
}

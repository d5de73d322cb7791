/*
 * Looks up contacts through a ContentResolver, in both directions: from a contact content URI to
 * its number or email, and from a number or email back to a display name. getContact runs the URI
 * query and returns a cursor already on its first row, or null. The URI-based getters read that
 * cursor by column position and close it. Numbers they return are reduced to digits, '+' and '*'.
 */
package de.melravo.android.firealert2.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

public class ContactServices
{
    protected static final String[] PROJECTION = new String[]
    {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.CONTACT_ID
    };

    /**
     * Column order matters here: the getters read index 1 as the display name and index 2 as the
     * number.
     */
    private static final String[] PROJECTION_FILTER = new String[]
    {
    	Contacts.LOOKUP_KEY,
    	Contacts.DISPLAY_NAME,
    	Phone.NUMBER
    };

    private static final String[] PROJECTION_NAME = new String[]
    {
    	Contacts.DISPLAY_NAME
    };
    
    protected static final String SORT_ORDER = Contacts.TIMES_CONTACTED
        + " DESC, " + Contacts.DISPLAY_NAME + ", " + Contacts._ID;
    
    /*
     * Searching with a given Content URI
     */
    private static Cursor getContact(ContentResolver cr, Uri uri) {
    	// Returns the cursor positioned on its first row, and the caller must close it. An empty
    	// cursor is closed here and null is returned. An IllegalArgumentException from the query
    	// also yields null.
    	Cursor c = null;
    	try {
    		c = cr.query(uri, PROJECTION_FILTER, null, null, null);
    		if (c != null && c.moveToFirst())
    			return c;
    		if (c != null)
    			c.close();
    	} catch (IllegalArgumentException ex) {

    	}
    	return null;
    }

    public static final String getNumberOrEmail(ContentResolver cr, Uri uri)
    {
        String result = null;
        Cursor cursor = getContact(cr, uri);
        if (cursor != null) {
            // Stays null when the URI resolves to no row.
            result = cleanNumber(cursor.getString(2));
            cursor.close();
        }
        return result;
    }

    public static final String getNameWithNumberOrEmail(ContentResolver cr, Uri uri)
    {
        String result = null;
        Cursor cursor = getContact(cr, uri);
        if (cursor != null) {
        	// Yields for example "Station <+12345>". A null number column puts the text null
        	// inside the brackets.
        	result = cursor.getString(1) + " <" + cleanNumber(cursor.getString(2)) + ">";
        	cursor.close();
        }
        return result;
    }

    private static final String cleanNumber(String number) {    	
    	if (number == null) {
    		return null;
    	} else {
    		if (!number.contains("@")) {
    			// Everything except digits, '+' and '*' is removed, so "+1 (234) 56-7" becomes
    			// "+1234567". A value containing '@' is treated as an email and kept as is.
    			return number.replaceAll("[^*+0-9]", "");
    		} else {
    			return number;
    		}
    	}
    }

    public static final String getContactNameFromNumber(ContentResolver cr, String phoneNumber)
    {
    	String result = null;
    	// Null or empty input returns null without running any query.
    	if ((phoneNumber != null) && (!TextUtils.isEmpty(phoneNumber))) {
    		Uri uri;
    		// A '@' selects the email filter URI, otherwise the phone lookup is used. The value is
    		// URI-encoded so characters such as '+' or '/' stay within one path segment.
    		if (phoneNumber.contains("@")) {
    			uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    		} else {
    			uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    		}

    		Cursor c = cr.query(uri, PROJECTION_NAME, null, null, null);
    		// Only the first matching contact's name is used.
    		if (c != null && c.moveToFirst()) {
    			result = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
    		}
    		if (c != null)
    			c.close();
    	}
    	return result;
    }
    
    /**
     * Unlike getContactNameFromNumber, this has no empty check. When no contact matches, it
     * returns the input unchanged, so an unknown number comes back bare and a match comes back as
     * "Name <number>".
     */
    public static final String getContactNameFromNumberWithNumber(ContentResolver cr, String phoneNumber)
    {
    	Uri uri;
		if (phoneNumber.contains("@")) {
			uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		} else {
			uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		}

		Cursor c = cr.query(uri, PROJECTION_NAME, null, null, null);
		if (c != null && c.moveToFirst()) {
			String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
			phoneNumber = name + " <" + phoneNumber + ">";
		}
		if (c != null)
			c.close();

    	return phoneNumber;
    }

}

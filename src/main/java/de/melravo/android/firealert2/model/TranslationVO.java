/*
 * Serializable pair of short and long text with a numeric id.
 */
package de.melravo.android.firealert2.model;

import java.io.Serializable;

public class TranslationVO implements Serializable{
	private static final long serialVersionUID = 1L;	
	
	public long TRANSLATION_ID;
	public String SHORT;
	public String LONG;
}

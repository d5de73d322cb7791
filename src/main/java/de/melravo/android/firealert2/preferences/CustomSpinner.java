/*
 * A spinner that fills itself from two parallel resource arrays, display names and values, pairing
 * the entries by index. Every constructor stores the ids and the value type before building the
 * adapter. Subclasses supply the array ids and choose whether the values are read as integers or
 * strings.
 */
package de.melravo.android.firealert2.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

	/**
	 * Values for valueType, choosing getIntArray or getStringArray for the values array.
	 */
	protected static final int INTEGER = 1;
	protected static final int STRING = 2;
	
	private Context mContext;
	private int idNames;
	private int idValues;
	private int valueType;

	public CustomSpinner(Context context, int idNames, int idValues, int valueType) {
		super(context);
		mContext = context;
		this.idNames = idNames;
		this.idValues = idValues;
		this.valueType = valueType;
		super.setAdapter(spinnerAdapter());
	}

	public CustomSpinner(Context context, AttributeSet attrs, int idNames, int idValues, int valueType) {
		super(context, attrs);
		mContext = context;
		this.idNames = idNames;
		this.idValues = idValues;
		this.valueType = valueType;
		super.setAdapter(spinnerAdapter());
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle, int idNames, int idValues, int valueType) {
		super(context, attrs, defStyle);
		mContext = context;
		this.idNames = idNames;
		this.idValues = idValues;
		this.valueType = valueType;
		super.setAdapter(spinnerAdapter());
	}
	
	/**
	 * The values array needs at least as many entries as the names array, or indexing fails. A
	 * valueType other than INTEGER or STRING leaves the adapter empty.
	 */
	private ArrayAdapter<CustomSpinnerElement> spinnerAdapter() {
    	ArrayAdapter<CustomSpinnerElement> adapter = new ArrayAdapter<CustomSpinnerElement>(mContext, android.R.layout.simple_spinner_item);
    	String[] displayNames = getResources().getStringArray(idNames);
    	
    	switch (valueType) {
    	case INTEGER : 
        	int[] intValues = getResources().getIntArray(idValues);
        	for (int i=0 ; i < displayNames.length ; i++) {
        		adapter.add(new CustomSpinnerElement(displayNames[i], intValues[i]));
        	}
        	break;
    	case STRING :
        	String[] stringValues = getResources().getStringArray(idValues);
        	for (int i=0 ; i < displayNames.length ; i++) {
        		adapter.add(new CustomSpinnerElement(displayNames[i], stringValues[i]));
        	}
    		break;
    	}
    	
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	return adapter;
	}
}

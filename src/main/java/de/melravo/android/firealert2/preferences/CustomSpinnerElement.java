package de.melravo.android.firealert2.preferences;

/**
 * One spinner entry: the name it shows and the int or string value it stands for.
 */
public class CustomSpinnerElement {

	private final String name;
	private int intValue;
	private String stringValue;

	public CustomSpinnerElement(String name, int value) {
		this.name = name;
		this.intValue = value;
	}

	public CustomSpinnerElement(String name, String value) {
		this.name = name;
		this.stringValue = value;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	/** The spinner shows this. */
	@Override
	public String toString() {
		return name;
	}
}

package de.melravo.android.firealert2.widgets.wheel.adapter;

import android.content.Context;

/**
 * The numbers from min to max, each shown with the given format; item 0 is min.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context, numbers(min, max, format));
	}

	private static String[] numbers(int min, int max, String format) {
		String[] texts = new String[max - min + 1];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.format(format, min + i);
		}
		return texts;
	}
}

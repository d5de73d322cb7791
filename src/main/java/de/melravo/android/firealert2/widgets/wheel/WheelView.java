package de.melravo.android.firealert2.widgets.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import de.melravo.android.firealert2.widgets.wheel.adapter.ArrayWheelAdapter;

/**
 * A wheel of texts given by an adapter, on the framework's NumberPicker. The current item is the
 * index of the text shown.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		super(context);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = new String[adapter.getItemsCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = adapter.getItemText(i);
		}
		// The old texts go first, because NumberPicker checks them against the new range.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}

package de.melravo.android.firealert2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * A two-state control that the user slides or taps. The listener hears of each change the user
 * makes, never of setChecked from code.
 */
public class SlideSwitch extends Switch {

	public interface OnSliderClickListener {
		public void onClick(SlideSwitch view);
	}

	private OnSliderClickListener mListener;
	private int mUserActions;
	private boolean mChangedByUser;

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSliderClickListener(OnSliderClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mUserActions > 0 && checked != isChecked()) {
			mChangedByUser = true;
		}
		super.setChecked(checked);
	}

	/** A slide ends in here. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mUserActions++;
		try {
			return super.onTouchEvent(event);
		} finally {
			userActionDone();
		}
	}

	/** A tap ends in here. */
	@Override
	public boolean performClick() {
		mUserActions++;
		try {
			return super.performClick();
		} finally {
			userActionDone();
		}
	}

	private void userActionDone() {
		if (--mUserActions == 0 && mChangedByUser) {
			mChangedByUser = false;
			if (mListener != null) {
				mListener.onClick(this);
			}
		}
	}
}

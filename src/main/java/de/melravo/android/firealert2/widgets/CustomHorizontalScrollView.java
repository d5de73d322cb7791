package de.melravo.android.firealert2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Lays its children side by side, each sized through a SizeCallback once the first layout pass
 * has measured the scroller, and then scrolls to one of them. Only code moves it (the slide
 * button and the menu key), so touches do not drag it.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface SizeCallback {
		/** Called once the scroller is laid out, before the children are sized. */
		public void onGlobalLayout();

		/** Fills dims with the width and height of the child idx, given the scroller's size. */
		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		final LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		for (View child : children) {
			// Hidden until sized, so nothing shows at the wrong width.
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		removeAllViews();
		addView(parent);

		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallback.onGlobalLayout();
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				int[] dims = new int[2];
				int scrollToX = 0;
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, w, h, dims);
					children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
					children[i].setVisibility(View.VISIBLE);
					if (i < scrollToViewIdx) {
						scrollToX += dims[0];
					}
				}
				final int x = scrollToX;
				parent.requestLayout();
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(x, 0);
					}
				});
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}

package com.revesoft.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavia.voip.calls.R;

/**
 * A drawer of two children found by id: a handle (R.id.handle) and its content (R.id.content).
 * A tap on the handle shows or hides the content and tells the listeners.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	private View content;

	private boolean opened = false;

	private OnDrawerOpenListener openListener;

	private OnDrawerCloseListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.handle).setOnClickListener(this);
		content = findViewById(R.id.content);
		// Starts closed, to match opened = false. GONE, not INVISIBLE, so closed content takes no
		// room in the vertical layout.
		content.setVisibility(GONE);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	@Override
	public void onClick(View handle) {
		// The state flips first, so exactly one listener runs per tap, matching the new
		// visibility.
		opened = !opened;
		content.setVisibility(opened ? VISIBLE : GONE);
		if (opened && openListener != null) {
			openListener.onDrawerOpened();
		} else if (!opened && closeListener != null) {
			closeListener.onDrawerClosed();
		}
	}
}

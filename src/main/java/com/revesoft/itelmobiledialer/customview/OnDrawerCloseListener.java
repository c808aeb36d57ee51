/*
 * Callback a drawer invokes after a handle tap hides its content.
 */
package com.revesoft.itelmobiledialer.customview;

public interface OnDrawerCloseListener {
	void onDrawerClosed();
}

/*
 * Callback a drawer invokes after a handle tap shows its content.
 */
package com.revesoft.itelmobiledialer.customview;

public interface OnDrawerOpenListener {
	void onDrawerOpened();
}

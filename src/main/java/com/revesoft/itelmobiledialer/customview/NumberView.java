/*
 * An EditText used as the dialer's number field; it adds nothing to the platform widget beyond its
 * two constructors.
 */
package com.revesoft.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The dialer's number field. */
public class NumberView extends EditText {
    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

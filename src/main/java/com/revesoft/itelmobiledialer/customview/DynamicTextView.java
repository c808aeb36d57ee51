package com.revesoft.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text line whose content the dialer changes while it shows (operator, status, websites). */
public class DynamicTextView extends TextView {
    public DynamicTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form; without it the view cannot be declared in
     * XML.
     */
    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

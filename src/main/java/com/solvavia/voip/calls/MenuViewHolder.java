/*
 * Cached label and icon views of a menu cell, plus the cell's action id.
 */
package com.solvavia.voip.calls;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuViewHolder {
    TextView label;
    ImageView icon;
    int actionId;
}

/*
 * Cache for one contact row: its views, its contact id, and whether it starts a letter section.
 */
package com.solvavia.voip.calls;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    TextView name;
    CheckBox checkBox;
    View row;
    ImageView photo;
    long contactId;
    boolean sectionHeader;
}

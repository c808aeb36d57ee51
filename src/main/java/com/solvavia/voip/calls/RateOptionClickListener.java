/*
 * Choice dialog listener that puts the chosen contact number into the rate field with non-digits
 * removed; for example, "+1 (555) 010" becomes "1555010".
 */
package com.solvavia.voip.calls;

import android.content.DialogInterface;

final class RateOptionClickListener implements DialogInterface.OnClickListener {

    final RateActivity activity;

    RateOptionClickListener(RateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.numberInput.setText(((String) activity.contactNumbers.get(which)).replaceAll("\\D", ""));
    }

}

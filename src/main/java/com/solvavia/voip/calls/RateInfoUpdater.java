/*
 * Runnable that, when run, finds the info text view in the given rate activity and sets on it the
 * text it was built with.
 */
package com.solvavia.voip.calls;

import android.widget.TextView;

final class RateInfoUpdater implements Runnable {
    private final CharSequence text;
    final RateActivity activity;

    RateInfoUpdater(RateActivity activity, CharSequence text) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }

}

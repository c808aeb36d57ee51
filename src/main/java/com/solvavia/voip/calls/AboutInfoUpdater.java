/*
 * Runnable that, when run, finds the info text view in the given about activity and sets on it the
 * text it was built with.
 */
package com.solvavia.voip.calls;

import android.widget.TextView;

final class AboutInfoUpdater implements Runnable {
    private final CharSequence text;
    final AboutActivity activity;

    AboutInfoUpdater(AboutActivity activity, CharSequence text) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }

}

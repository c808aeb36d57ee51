/*
 * Sets the root activity's status text to the value captured at construction, as a Runnable so it
 * can be posted.
 */
package com.solvavia.voip.calls;

final class RootStatusTextRunnable implements Runnable {
    final RootActivity activity;
    private final CharSequence text;

    RootStatusTextRunnable(RootActivity rootActivity, CharSequence charSequence) {
        this.activity = rootActivity;
        this.text = charSequence;
    }

    @Override
    public final void run() {
        this.activity.statusText.setText(this.text);
    }
}

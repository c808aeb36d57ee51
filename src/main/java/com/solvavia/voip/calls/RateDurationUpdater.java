/*
 * Sets the dialer's rate and duration labels to their localized prefixes followed by the given
 * values; because it changes views, it must run on the thread that owns them.
 */
package com.solvavia.voip.calls;

final class RateDurationUpdater implements Runnable {
    final ITelMobileDialerGUI gui;
    private final String rate;
    private final String duration;
    
    RateDurationUpdater(ITelMobileDialerGUI gui, String rate, String duration) {
        this.gui = gui;
        this.rate = rate;
        this.duration = duration;
    }

    @Override
    public final void run() {
    	// The values are appended with no separator, so prefix "Rate:" and "0.05" show as
    	// "Rate:0.05".
    	this.gui.rateView.setText(this.gui.getString(R.string.rate) + rate);
    	this.gui.durationView.setText(this.gui.getString(R.string.duration) + duration);
    }
}

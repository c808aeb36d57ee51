/*
 * Builds the main dialer screen on the GUI. It inflates the layout, wires the delete key's
 * long-press to the GUI, hides the keypad when a hardware keyboard is used in landscape, and
 * caches the views that other tasks later update. It then attaches the number watcher and finally
 * calls setupViews and onLayoutReady, after every view field has been filled.
 */
package com.solvavia.voip.calls;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.customview.DynamicTextView;
import com.revesoft.itelmobiledialer.customview.NumberView;

final class MainLayoutRunnable
    implements Runnable
{
    final ITelMobileDialerGUI gui;

    MainLayoutRunnable(ITelMobileDialerGUI dialerGui)
    {
        gui = dialerGui;
    }

    public final void run()
    {
        gui.setContentView(R.layout.main);
        gui.findViewById(R.id.delete).setOnLongClickListener(gui);
        Configuration configuration = gui.getResources().getConfiguration();
        // With a hardware keyboard in landscape, the on-screen keypad is hidden.
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gui.findViewById(R.id.keypad).setVisibility(View.GONE);
        // These fields can only be filled after setContentView. Runnables that write to them, such
        // as the status, operator and rate updates, dereference them, so they depend on this task
        // having run first.
        gui.callButton = gui.findViewById(R.id.call);
        gui.operatorView = (DynamicTextView)gui.findViewById(R.id.operator);
        gui.statusView = (DynamicTextView)gui.findViewById(R.id.status);
        gui.numberView = (NumberView)gui.findViewById(R.id.number);
        // The watcher keeps this task so it can reach the GUI.
        gui.numberView.addTextChangedListener(new NumberTextWatcher(this));
        gui.websiteView = (DynamicTextView)gui.findViewById(R.id.website);
        gui.rateView = (TextView)gui.findViewById(R.id.rate);
        gui.durationView = (TextView)gui.findViewById(R.id.duration);
        gui.numberView.requestFocus();
        gui.setupViews();
        ITelMobileDialerGUI.onLayoutReady(gui);
    }
}

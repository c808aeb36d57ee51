/*
 * Watches the number field. After each edit it either clears the rate and duration views when the
 * number is empty, or asks the GUI for the rate of the new number.
 */
package com.solvavia.voip.calls;

import android.text.Editable;
import android.text.TextWatcher;

final class NumberTextWatcher
    implements TextWatcher
{
    final MainLayoutRunnable layoutTask;

    NumberTextWatcher(MainLayoutRunnable mainLayoutRunnable)
    {
        layoutTask = mainLayoutRunnable;
    }

    public final void afterTextChanged(Editable editable)
    {
        // Only afterTextChanged acts. Typing one digit triggers a rate request, and deleting the
        // last digit clears both views.
        if (layoutTask.gui.getNumber().length() == 0)
        {
            layoutTask.gui.rateView.setText("");
            layoutTask.gui.durationView.setText("");
        } else
        {
            ITelMobileDialerGUI.requestRate(layoutTask.gui, layoutTask.gui.getNumber());
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}

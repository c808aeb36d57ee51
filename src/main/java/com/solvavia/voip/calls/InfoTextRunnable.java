/*
 * Writes the captured text into the invite screen's info view. The view is looked up each time run
 * executes, so it has to exist in the current layout.
 */
package com.solvavia.voip.calls;

import android.widget.TextView;

final class InfoTextRunnable
    implements Runnable
{
    final InviteFriendsActivity activity;
    private final CharSequence text;

    InfoTextRunnable(InviteFriendsActivity inviteActivity, CharSequence charsequence)
    {
        activity = inviteActivity;
        
        text = charsequence;
    }

    public final void run()
    {
        ((TextView)activity.findViewById(R.id.info)).setText(text);
    }
}

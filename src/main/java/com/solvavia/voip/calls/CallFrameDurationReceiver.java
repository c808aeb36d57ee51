/*
 * Receives call-progress broadcasts for the call screen and updates its timer, status text,
 * quality bar and speaker state. Each intent is checked for display_duration first, then
 * display_status, then call_finish and stop_dialogue. The first two return once handled, so an
 * intent that carries a duration acts on nothing else.
 */
package com.solvavia.voip.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.revesoft.itelmobiledialer.media.MediaManager;

final class CallFrameDurationReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    CallFrameDurationReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String duration = intent.getStringExtra("display_duration");
        if (duration != null) {
            // An unchanged duration is skipped, so repeated broadcasts neither redraw the timer
            // nor advance the quality counter.
            if (!duration.equals(this.activity.timerText.getText().toString())) {
                this.activity.timerText.setText(duration);
                // When the counter reaches 5 it triggers updateLinkQuality and resets to 0. The
                // increment below then makes it 1, so after the first refresh one runs every fifth
                // changed duration.
                if (this.activity.qualityTickCount == 5) {
                    this.activity.updateLinkQuality();
                    this.activity.qualityTickCount = 0;
                }
                this.activity.qualityTickCount++;
            }
            return;
        }
        String status = intent.getStringExtra("display_status");
        if (status != null) {
            this.activity.statusText.setText(status);
            if (status.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                this.activity.showEndCallButtons();
            } else if (status.equalsIgnoreCase(this.activity.getString(R.string.call_end))) {
                this.activity.hideQualityBar();
            }
            // Connected is tested again, apart from the button branch, to notify MediaManager,
            // show the quality bar and reapply the stored speaker state.
            if (status.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                MediaManager.onCallConnected();
                this.activity.qualityBar.setVisibility(View.VISIBLE);
                this.activity.toggleSpeaker(CallFrameGUIActivity.speakerOn);
            }
            // While the call is progressing the stored speaker state is reapplied as well.
            if (status.equalsIgnoreCase(this.activity.getString(R.string.call_progressing))) {
                this.activity.toggleSpeaker(CallFrameGUIActivity.speakerOn);
                return;
            }
            return;
        }
        // Either finish extra hides the quality bar, and its value is only tested for presence.
        CharSequence finished = intent.getStringExtra("call_finish");
        if (finished != null) {
            this.activity.hideQualityBar();
        }
        finished = intent.getStringExtra("stop_dialogue");
        if (finished != null) {
            this.activity.hideQualityBar();
        }
    }
}

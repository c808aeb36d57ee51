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
        String stringExtra = intent.getStringExtra("display_duration");
        if (stringExtra != null) {
            if (!stringExtra.equals(this.activity.timerText.getText().toString())) {
                this.activity.timerText.setText(stringExtra);
                if (this.activity.qualityTickCount == 5) {
                    this.activity.updateLinkQuality();
                    this.activity.qualityTickCount = 0;
                }
                CallFrameGUIActivity callFrameGUIActivity = this.activity;
                callFrameGUIActivity.qualityTickCount++;
            }
            return;
        }
        String stringExtra2 = intent.getStringExtra("display_status");
        if (stringExtra2 != null) {
            this.activity.statusText.setText(stringExtra2);
            if (stringExtra2.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                this.activity.showEndCallButtons();
            } else if (stringExtra2.equalsIgnoreCase(this.activity.getString(R.string.call_end))) {
                this.activity.hideQualityBar();
            }
            if (stringExtra2.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
                MediaManager.onCallConnected();
                this.activity.qualityBar.setVisibility(View.VISIBLE);
                this.activity.toggleSpeaker(CallFrameGUIActivity.speakerOn);
            }
            if (stringExtra2.equalsIgnoreCase(this.activity.getString(R.string.call_progressing))) {
                this.activity.toggleSpeaker(CallFrameGUIActivity.speakerOn);
                return;
            }
            return;
        }
        CharSequence stringExtra3 = intent.getStringExtra("call_finish");
        if (stringExtra3 != null) {
            this.activity.hideQualityBar();
        }
        stringExtra3 = intent.getStringExtra("stop_dialogue");
        if (stringExtra3 != null) {
            this.activity.hideQualityBar();
        }
    }
}

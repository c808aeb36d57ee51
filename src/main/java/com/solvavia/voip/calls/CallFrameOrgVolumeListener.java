/*
 * Copies each slider move into the activity's orgVolume and the shared orgVoiceGain in StunInfo,
 * then refreshes the slider's labels; touch start and stop do nothing.
 */
package com.solvavia.voip.calls;

import android.widget.SeekBar;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

final class CallFrameOrgVolumeListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameOrgVolumeListener(CallFrameGUIActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shifted by one so position 0 gives gain 1 and position 4 gives 5; the
        // highlight uses the same shifted value.
        activity.orgVolume = progress + 1;
        SIPProvider.getStunInfo().orgVoiceGain = progress + 1;
        activity.resetSeekBarLabel(seekBar);
        activity.highlightSeekBarLabel(seekBar, progress + 1);
    }
    
	 @Override
	 public final void onStartTrackingTouch(SeekBar seekBar) {
	 }
	
	 @Override
	 public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}

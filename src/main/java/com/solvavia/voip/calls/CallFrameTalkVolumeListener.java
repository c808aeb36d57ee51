/*
 * Copies each slider move into the activity's talkVolume and the shared terVoiceGain in StunInfo,
 * then refreshes the slider's labels; touch start and stop do nothing.
 */
package com.solvavia.voip.calls;

import android.widget.SeekBar;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

final class CallFrameTalkVolumeListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

	CallFrameTalkVolumeListener(CallFrameGUIActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Adding one keeps the gain at 1 or above: position 0 gives 1 and position 9 gives 10.
        // fromUser is ignored, so code-driven changes update the gain too.
        activity.talkVolume = progress + 1;
        SIPProvider.getStunInfo().terVoiceGain = progress + 1;
        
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

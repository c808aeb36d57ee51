/*
 * Plays 150 ms DTMF tones on the DTMF stream at volume 80. The ToneGenerator is created on first
 * use and reused afterwards.
 */
package com.revesoft.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Plays the key tone of the dial pad: 0..9 the digits, 10 = *, 11 = #. */
public class DtmfPlayer {

	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };

	private ToneGenerator toneGenerator;

	public void playTone(int key) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		// key indexes TONES directly, so any value outside 0..11 throws
		// ArrayIndexOutOfBoundsException.
		toneGenerator.startTone(TONES[key], 150);
	}
}

/*
 * Plays the far end's audio of a call. A daemon thread reads datagrams from the call's media
 * socket, strips the 12-byte RTP header, turns the big-endian 16-bit payload into samples scaled
 * by the current receive gain, and writes them to a voice-call AudioTrack. It runs until running
 * is cleared and a receive returns, or until the socket closes. MediaManager starts and stops it,
 * and QualityMeter reads packetCount.
 */
package com.revesoft.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/** Receives RTP packets of 16-bit PCM at 8 kHz and plays them, scaled by terVoiceGain. */
public class AudioReceiver extends Thread {
    public static int packetCount;
    volatile boolean running = true;
    private final DatagramSocket socket;

    AudioReceiver(DatagramSocket socket) {
        super("rtp-receive");
        setDaemon(true);
        this.socket = socket;
    }

    @Override
    public void run() {
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioTrack.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
            track.play();
        } catch (RuntimeException e) {
            track = null; // no speaker: packets are still counted
        }
        byte[] buffer = new byte[2048];
        short[] pcm = new short[1024];
        try {
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // A packet of 12 bytes or fewer is a bare header, and it is neither played nor
                // counted.
                if (packet.getLength() <= 12) continue;
                packetCount++;
                int samples = (packet.getLength() - 12) / 2;
                int gain = SIPProvider.getStunInfo().terVoiceGain;
                for (int i = 0; i < samples; i++) {
                    // The high byte comes first, so bytes 0x01 and 0x02 give sample 258, and the
                    // sign comes from the high byte.
                    int sample = (buffer[12 + 2 * i] << 8) | (buffer[13 + 2 * i] & 0xff);
                    pcm[i] = MediaManager.soundOff ? 0 : MediaManager.scale(sample, gain);
                }
                if (track != null) track.write(pcm, 0, samples);
            }
        } catch (IOException e) {
            // the socket closed: the call is over
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
        }
    }
}

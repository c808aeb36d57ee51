/*
 * Sends the microphone's audio of a call. A daemon thread reads 160-sample frames (20 ms at 8
 * kHz), scales them by the current send gain, and puts each behind a 12-byte RTP header as one
 * datagram to the far end's media address. Without a recorder it still sends silent frames at the
 * same pace. It stops when running is cleared or the socket closes.
 */
package com.revesoft.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.revesoft.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;

/** Records 20 ms frames of 16-bit PCM at 8 kHz and sends each as one RTP packet, scaled by orgVoiceGain. */
public class AudioSender extends Thread {
    public static int packetCount;
    volatile boolean running = true;
    private final DatagramSocket socket;
    private final InetSocketAddress remote;

    AudioSender(DatagramSocket socket, InetSocketAddress remote) {
        super("rtp-send");
        setDaemon(true);
        this.socket = socket;
        this.remote = remote;
    }

    @Override
    public void run() {
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            recorder.startRecording();
        } catch (RuntimeException e) {
            recorder = null; // no microphone: silence is sent
        }
        short[] pcm = new short[160];
        byte[] packet = new byte[12 + 320];
        int ssrc = new Random().nextInt();
        // RTP version 2 with no padding, extension or contributing sources; payload type 96
        // matches the L16/8000 map in the call's SDP.
        packet[0] = (byte) 0x80;
        packet[1] = 96;
        long next = System.nanoTime();
        try {
            for (int seq = 0; running; seq++) {
                // A short or failed read sends the whole frame as silence rather than stale
                // samples.
                if (recorder == null || recorder.read(pcm, 0, 160) < 160) Arrays.fill(pcm, (short) 0);
                int gain = SIPProvider.getStunInfo().orgVoiceGain;
                // The timestamp advances by one frame of samples per packet, so packet 3 carries
                // 480.
                int timestamp = seq * 160;
                for (int i = 0; i < 4; i++) {
                    packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                    packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
                }
                // Only the low 16 bits of seq go out, so the number wraps after 65535.
                packet[2] = (byte) (seq >> 8);
                packet[3] = (byte) seq;
                for (int i = 0; i < 160; i++) {
                    short sample = MediaManager.muted ? 0 : MediaManager.scale(pcm[i], gain);
                    packet[12 + 2 * i] = (byte) (sample >> 8);
                    packet[13 + 2 * i] = (byte) sample;
                }
                socket.send(new DatagramPacket(packet, packet.length, remote));
                packetCount++;
                // The deadline grows from the start time, not from now, so a late packet is
                // followed by a shorter wait and the 20 ms pace holds on average. When the thread
                // is behind, it does not sleep. A wait of 15,300,000 ns sleeps 15 ms plus 300000
                // ns.
                next += 20000000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            }
        } catch (IOException | InterruptedException e) {
            // the socket closed: the call is over
        } finally {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        }
    }
}

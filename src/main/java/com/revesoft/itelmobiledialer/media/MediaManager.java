package com.revesoft.itelmobiledialer.media;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/** The call's audio: an AudioSender and an AudioReceiver on the call's RTP socket. */
public class MediaManager {
    /** Mute sends silence; soundOff silences playback. */
    public static volatile boolean muted;
    public static volatile boolean soundOff;
    private static DatagramSocket socket;
    private static InetSocketAddress remote;
    private static AudioSender sender;
    private static AudioReceiver receiver;

    /** Keeps the media socket and the far end of a call that has been answered. */
    public static synchronized void prepare(DatagramSocket mediaSocket, InetSocketAddress remoteAddress) {
        // A new call replaces the old one: the old audio stops and its socket closes first.
        stop();
        socket = mediaSocket;
        remote = remoteAddress;
    }

    /** Starts the audio of the prepared call; later calls do nothing. */
    public static synchronized void onCallConnected() {
        // Nothing happens until prepare gives a socket. A second connect does nothing while the
        // threads exist.
        if (socket == null || sender != null) return;
        // The meter starts from the receiver's current packet total.
        QualityMeter.reset();
        sender = new AudioSender(socket, remote);
        receiver = new AudioReceiver(socket);
        sender.start();
        receiver.start();
    }

    /** Stops the audio and closes the media socket. */
    public static synchronized void stop() {
        if (sender != null) {
            // The threads stop at their next loop check. Closing the socket below also wakes a
            // receiver blocked in receive().
            sender.running = false;
            receiver.running = false;
            sender = null;
            receiver = null;
        }
        if (socket != null) socket.close();
        socket = null;
        // Mute and sound-off last for one call and are cleared for the next.
        muted = false;
        soundOff = false;
    }

    /**
     * gain is in fifths: 5 is unity and 10 doubles. Sample 20000 at gain 10 gives 40000, which is
     * clamped to 32767.
     */
    static short scale(int sample, int gain) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * gain / 5));
    }
}

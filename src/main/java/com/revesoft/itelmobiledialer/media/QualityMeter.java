package com.revesoft.itelmobiledialer.media;

/**
 * Link quality: each second of a call adds the percentage of the expected packets (one per 20 ms) that
 * arrived in that second; getQuality() is the sum since the last reset.
 */
public class QualityMeter {
    private static int quality;
    private static int lastCount;
    private static long lastTime = System.nanoTime();

    public static synchronized int getQuality() {
        return quality;
    }

    public static synchronized void reset() {
        quality = 0;
        lastCount = AudioReceiver.packetCount;
        lastTime = System.nanoTime();
    }

    /** Called once a second during a call. */
    public static synchronized void tick() {
        long now = System.nanoTime();
        // Packets expected since the last tick: 1.0 s gives 50.
        long expected = (now - lastTime) / 20000000L;
        // Under 20 ms since the last tick, nothing is counted and the window stays open.
        if (expected == 0) return;
        int received = AudioReceiver.packetCount - lastCount;
        // If the total went backwards, the whole current total counts as this window's packets.
        if (received < 0) received = AudioReceiver.packetCount;
        // Capped at 100, so 55 packets in 1.0 s count as 100. The sum grows by up to 100 a second.
        quality += (int) Math.min(100, received * 100L / expected);
        lastCount = AudioReceiver.packetCount;
        lastTime = now;
    }
}

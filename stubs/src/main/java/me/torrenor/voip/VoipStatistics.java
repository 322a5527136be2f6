/*
 * Stand-in for the media engine's (me.torrenor.voip) call statistics. No media flows, so every count is 0.
 */
package me.torrenor.voip;

public class VoipStatistics {

    public long sentBytes;
    public long receivedBytes;
    public int lostPackets;
}

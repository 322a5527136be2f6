/*
 * Stand-in for the media engine's (me.torrenor.voip) video frame: NV21 bytes with their size and orientation.
 */
package me.torrenor.voip;

public class VoipImage {

    public byte[] data = new byte[0];
    public int width;
    public int height;
    /** Quarter turns clockwise. */
    public int rotation;
    public float facelift;
    public boolean isFrontCamera = true;
    public boolean isDarkness;
    public int userId;
}

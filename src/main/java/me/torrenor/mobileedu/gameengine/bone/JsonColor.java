/*
 * Serializable holder for the four channel multipliers of a JSON color.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * Json Color
 * {
 * "aM":0,
 * "rM":0,
 * "gM":0,
 * "bM":55
 * }
 */
class JsonColor implements Serializable {
    /**
     * Each multiplier starts at 100 and keeps that value unless a setter or the parser assigns
     * another.
     */
    private int aM = 100; // Alpha Multiplier
    private int rM = 100; // Red Multiplier
    private int gM = 100; // Green Multiplier
    private int bM = 100; // Blue Multiplier

    public int getaM() {
        return aM;
    }

    public void setaM(int aM) {
        this.aM = aM;
    }

    public int getrM() {
        return rM;
    }

    public void setrM(int rM) {
        this.rM = rM;
    }

    public int getgM() {
        return gM;
    }

    public void setgM(int gM) {
        this.gM = gM;
    }

    public int getbM() {
        return bM;
    }

    public void setbM(int bM) {
        this.bM = bM;
    }
}

package me.torrenor.mobileedu.model;

/**
 * The face-beauty levels the server suggests for a region: brightness, colour, smoothing (epo),
 * face thinning and the filter strength.
 */
public class BeautySetup {

    private int light;
    private int color;
    private int epo;
    private int thin;
    private int strength;

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getEpo() {
        return epo;
    }

    public void setEpo(int epo) {
        this.epo = epo;
    }

    public int getThin() {
        return thin;
    }

    public void setThin(int thin) {
        this.thin = thin;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}

package me.torrenor.mobileedu.gameengine.bone;

/**
 * A slot color as percentages (0 to 100) of alpha, red, green and blue; 100 leaves a channel as
 * drawn.
 */
public class DBColor {
    private int alpha = 100;
    private int red = 100;
    private int green = 100;
    private int blue = 100;

    /**
     * A null color is the plain one (all 100).
     */
    public DBColor(JsonColor color) {
        if (color != null) {
            alpha = color.getaM();
            red = color.getrM();
            green = color.getgM();
            blue = color.getbM();
        }
    }

    public DBColor(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}

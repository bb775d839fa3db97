// Stand-in for the Bukkit API type org.bukkit.Color (called members only).
package org.bukkit;

public final class Color {
    public static final Color YELLOW = fromRGB(0xFFFF00);
    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        if (((alpha | red | green | blue) & ~0xFF) != 0) throw new IllegalArgumentException("Colour component out of range");
        this.alpha = alpha; this.red = red; this.green = green; this.blue = blue;
    }
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(255, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }
    public int asRGB() { return red << 16 | green << 8 | blue; }
    public int asARGB() { return alpha << 24 | asRGB(); }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.asARGB() == asARGB(); }
    @Override public int hashCode() { return asARGB(); }
    @Override public String toString() { return "Color:[argb0x" + Integer.toHexString(asARGB()).toUpperCase() + "]"; }
}

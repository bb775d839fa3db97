// Stand-in for the Bukkit API type org.bukkit.util.Vector (called members only).
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector() { }
    public Vector(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(int m) { x *= m; y *= m; z *= m; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public Vector normalize() { double l = length(); x /= l; y /= l; z /= l; return this; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setY(int y) { this.y = y; return this; }
    public void checkFinite() throws IllegalArgumentException {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) throw new IllegalArgumentException("x/y/z not finite");
    }

    @Override public Vector clone() {
        try { return (Vector) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public boolean equals(Object obj) {
        return obj instanceof Vector o && Math.abs(x - o.x) < 1.0E-6 && Math.abs(y - o.y) < 1.0E-6 && Math.abs(z - o.z) < 1.0E-6;
    }
    /**
     * Hash values differ from Bukkit's Vector, which mixes each coordinate's bits with its own
     * multiplier of 79, so only equality behaves alike.
     */
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return x + "," + y + "," + z; }
}

// Stand-in for the Bukkit API type org.bukkit.util.Transformation (called members only).
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf leftRotation, rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation); this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale); this.rightRotation = new Quaternionf(rightRotation);
    }
    @Override public boolean equals(Object o) {
        return o instanceof Transformation t && translation.equals(t.translation) && scale.equals(t.scale)
                && leftRotation.equals(t.leftRotation) && rightRotation.equals(t.rightRotation);
    }
    @Override public int hashCode() { return java.util.Objects.hash(translation, leftRotation, scale, rightRotation); }
}

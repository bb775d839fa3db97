// Stand-in for the Bukkit API type org.bukkit.entity.Display (called members only).
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setTransformation(Transformation transformation);
    void setBillboard(Billboard billboard);
    void setGlowColorOverride(Color color);

    /**
     * Bukkit also defines VERTICAL and HORIZONTAL.
     */
    enum Billboard { FIXED, CENTER }
}

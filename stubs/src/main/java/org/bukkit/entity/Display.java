// Stand-in for the Bukkit API type org.bukkit.entity.Display (called members only).
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    int getInterpolationDuration();
    void setInterpolationDuration(int duration);
    int getTeleportDuration();
    void setTeleportDuration(int duration);
    int getInterpolationDelay();
    void setInterpolationDelay(int ticks);
    float getViewRange();
    void setViewRange(float range);
    Billboard getBillboard();
    void setBillboard(Billboard billboard);
    Color getGlowColorOverride();
    void setGlowColorOverride(Color color);
    Brightness getBrightness();
    void setBrightness(Brightness brightness);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    final class Brightness {
        private final int blockLight, skyLight;
        public Brightness(int blockLight, int skyLight) { this.blockLight = blockLight; this.skyLight = skyLight; }
        public int getBlockLight() { return blockLight; }
        public int getSkyLight() { return skyLight; }
    }
}

// Stand-in for the Bukkit API type org.bukkit.entity.TextDisplay (called members only).
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    void setText(String text);
    void setLineWidth(int width);
    void setBackgroundColor(Color color);
    void setTextOpacity(byte opacity);
    void setShadowed(boolean shadow);
    void setSeeThrough(boolean seeThrough);
}

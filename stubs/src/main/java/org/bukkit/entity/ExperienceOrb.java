// Stand-in for the Bukkit API type org.bukkit.entity.ExperienceOrb (called members only).
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    void setExperience(int value);
}

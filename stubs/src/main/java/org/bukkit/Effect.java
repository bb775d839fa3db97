// Stand-in for the Bukkit API type org.bukkit.Effect (called members only).
package org.bukkit;

public enum Effect { CLICK2, CLICK1, BOW_FIRE, DOOR_TOGGLE, EXTINGUISH, GHAST_SHRIEK, BLAZE_SHOOT, ZOMBIE_CHEW_WOODEN_DOOR,
    ZOMBIE_DESTROY_DOOR, SMOKE, STEP_SOUND, MOBSPAWNER_FLAMES, ENDER_SIGNAL }

// Stand-in for the Bukkit API type org.bukkit.Sound (called members only).
package org.bukkit;

public enum Sound implements Keyed {
    ENTITY_IRON_GOLEM_ATTACK, ENTITY_ZOMBIE_AMBIENT, ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, ENTITY_ZOMBIE_BREAK_WOODEN_DOOR,
    ENTITY_ZOMBIE_HURT;

    /**
     * Every underscore becomes a dot, so ENTITY_IRON_GOLEM_ATTACK gives entity.iron.golem.attack
     * here, not Minecraft's entity.iron_golem.attack.
     */
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT).replace('_', '.')); }
}

// Stand-in for the Bukkit API type org.bukkit.Particle (called members only).
package org.bukkit;

public enum Particle implements Keyed {
    /**
     * ITEM and BLOCK report Void as their data type here, whereas Bukkit gives ItemStack and
     * BlockData.
     */
    POOF, EXPLOSION, CRIT, SMOKE, LARGE_SMOKE, EFFECT, WITCH, NOTE, ENCHANT, FLAME, LAVA, DUST(DustOptions.class), ITEM,
    BLOCK, ELDER_GUARDIAN, DRAGON_BREATH, SWEEP_ATTACK, DOLPHIN, SOUL, GLOW, SONIC_BOOM, INFESTED, RAID_OMEN, TRIAL_OMEN;

    private final Class<?> dataType;

    Particle() { this(Void.class); }
    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT)); }

    public static class DustOptions {
    }
}

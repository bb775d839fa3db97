/*
 * Gathers the inputs for one hit by a player and hands them to DamageFormula.calculate, which does
 * the arithmetic. Defense comes from the stat cache when the target is a player and a cache
 * exists; otherwise it is read from the target's persistent data. The mob multiplier and the
 * target's stored receive multiplier are multiplied into one factor. Config supplies the defense
 * constant and the crit cap, with defaults of 200 and 10 when config is null, and a fresh random
 * roll decides the crit.
 */
package org.syvovel.theMob.combat;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.player.stats.PlayerStatCache;

public final class DamageCalculator {
    private final MobMultiplierService multipliers;
    private final PlayerStatCache cache;

    public DamageCalculator(MobMultiplierService multipliers) {
        // With no cache, player targets take their defense from persistent data, as any other
        // entity does.
        this(multipliers, null);
    }

    public DamageCalculator(MobMultiplierService multipliers, PlayerStatCache cache) {
        this.multipliers = multipliers;
        this.cache = cache;
    }

    public DamageResult calculate(Player attacker, LivingEntity target, double vanillaDamage,
                                  Map<String, Double> stats, ConfigurationSection config) {
        // A missing target or stats map returns DamageResult.empty at once, skipping the defense
        // lookup, the multipliers and the roll.
        if (target == null || stats == null) return DamageResult.empty(vanillaDamage);
        double defense = 0;
        if (target instanceof Player defender && cache != null) {
            defense = cache.get(defender).getOrDefault("defense", 0.0);
        } else {
            defense = target.getPersistentDataContainer().getOrDefault(
                    new NamespacedKey("themob", "defense"),
                    PersistentDataType.DOUBLE,
                    0.0
            );
        }
        double multiplier = multipliers == null ? 1.0 : multipliers.multiplierFor(target, config, true);
        // A target with no stored value gets 1.0, which leaves the mob multiplier as it is; a
        // multiplier of 1.5 with a receive value of 2.0 gives 3.0.
        double receive = target.getPersistentDataContainer().getOrDefault(
                new NamespacedKey("themob", "receive_damage_multiplier"),
                PersistentDataType.DOUBLE,
                1.0
        );
        return DamageFormula.calculate(vanillaDamage, stats, multiplier * receive, defense,
                config == null ? 200.0 : config.getDouble("defense.k", 200.0),
                config == null ? 10.0 : config.getDouble("crit.max-multiplier", 10.0),
                ThreadLocalRandom.current().nextDouble());
    }
}

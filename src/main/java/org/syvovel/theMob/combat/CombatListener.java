/*
 * Rewrites damage in EntityDamageByEntityEvent at HIGH priority, skipping cancelled events. A
 * player's hit is fed into DamageCalculator along with stat sums freshly re-read for that hit. The
 * result sets the event damage, shows a damage number over the target, heals the attacker by any
 * lifesteal and, for players in the debug set, prints a breakdown. A living non-player hitting a
 * player goes through the same calculator with no attacker; all other pairs keep their original
 * damage.
 */
package org.syvovel.theMob.combat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.ModernDamageNumbers;
import org.syvovel.theMob.player.stats.PlayerStatCache;

/**
 * A player's hit (melee or own projectile) on a living entity gets the damage of DamageCalculator
 * with the player's item stats; a mob's hit on a player gets it with the player's defense.
 */
public final class CombatListener implements Listener {
    private final TheMob plugin;
    private final PlayerStatCache cache;
    private final DamageCalculator calculator;
    /**
     * Kept in memory only, so debug mode ends when the plugin is disabled.
     */
    private final Set<UUID> debug = new HashSet<>();

    public CombatListener(TheMob plugin, PlayerStatCache cache) {
        this.plugin = plugin;
        this.cache = cache;
        this.calculator = new DamageCalculator(new MobMultiplierService(plugin), cache);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        // A projectile counts as its shooter when the shooter is an entity; otherwise the
        // projectile itself is the source.
        Entity source = event.getDamager() instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter
                ? shooter : event.getDamager();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("combat");
        // Sums are read fresh, so a hit counts what is worn and held when it lands.
        if (target instanceof Player defender) cache.invalidate(defender);
        if (!(source instanceof Player attacker)) {
            // A mob's hit on a player: no attacker stats, the player's defense.
            if (source instanceof LivingEntity && target instanceof Player)
                event.setDamage(calculator.calculate(null, target, event.getDamage(), Map.of(), section).finalDamage());
            return;
        }
        // A player hitting themselves, including with their own arrow, keeps the original damage.
        if (attacker.equals(target)) return;
        cache.invalidate(attacker);
        DamageResult result = calculator.calculate(attacker, target, event.getDamage(), cache.get(attacker), section);
        event.setDamage(result.finalDamage());
        if (result.finalDamage() > 0) {
            // Crits show in bold gold, normal hits in red.
            ModernDamageNumbers.spawn(plugin, target, (result.crit() ? "§6§l" : "§c") + format(result.finalDamage()),
                    result.crit(), false);
        }
        // heal returns the amount actually restored, so a player at full health shows no green
        // number.
        double healed = result.lifesteal() > 0 ? PlayerHealing.heal(attacker, result.lifesteal()) : 0.0;
        if (healed > 0) ModernDamageNumbers.spawn(plugin, attacker, "§a+" + format(healed), false, true);
        if (debug.contains(attacker.getUniqueId())) {
            attacker.sendMessage("§8[Debug] §7Vanilla " + format(result.vanilla()) + " | Basis " + format(result.base())
                    + " | Krit " + (result.crit() ? "ja" : "nein") + " (Chance " + format(result.critChance() * 100)
                    + "%, x" + format(result.critMultiplier()) + ") | Multiplikator x" + format(result.multiplier())
                    + " | Schaden " + format(result.finalDamage()) + " | Lebensraub " + format(healed)
                    + " | " + result.debug());
        }
    }

    /**
     * /mob debug: toggles the per-hit debug line for the sender.
     */
    public boolean command(CommandSender sender, String[] args) {
        if (!sender.hasPermission("themob.admin") && !sender.hasPermission("themob.debug")) {
            sender.sendMessage("§cDafuer fehlt dir themob.debug.");
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler koennen den Kampf-Debug nutzen.");
            return true;
        }
        // The first toggle adds the player and yields true. The second makes add fail, remove
        // succeed and !true false, so debug turns off.
        boolean on = debug.add(player.getUniqueId()) || !debug.remove(player.getUniqueId());
        player.sendMessage(on ? "§aKampf-Debug aktiviert." : "§eKampf-Debug deaktiviert.");
        return true;
    }

    private static String format(double value) {
        // Locale.ROOT keeps a decimal point, so 3.14159 always prints as "3.14".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}

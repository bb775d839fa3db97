/*
 * Heals a player by firing a CUSTOM EntityRegainHealthEvent, so listeners can cancel or change the
 * amount, and returns the health actually gained.
 */
package org.syvovel.theMob.combat;

import org.bukkit.Bukkit;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.syvovel.theMob.compat.BukkitTypes;

public final class PlayerHealing {
    private PlayerHealing() {
    }

    public static double heal(Player player, double amount) {
        if (player == null || player.isDead() || !Double.isFinite(amount) || amount <= 0.0D) return 0.0D;
        AttributeInstance max = BukkitTypes.instance(player, "MAX_HEALTH");
        // A missing max-health attribute, or a player already at full health, gains nothing.
        if (max == null || player.getHealth() >= max.getValue()) return 0.0D;
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(player,
                Math.min(amount, max.getValue() - player.getHealth()), EntityRegainHealthEvent.RegainReason.CUSTOM);
        Bukkit.getPluginManager().callEvent(event);
        // Listeners may cancel the event, change the amount or kill the player, so everything is
        // checked again after the event fires.
        if (event.isCancelled() || player.isDead() || !Double.isFinite(event.getAmount()) || event.getAmount() <= 0.0D) {
            return 0.0D;
        }
        double before = player.getHealth();
        // The health is capped again because a listener may have raised the amount above the
        // missing health.
        player.setHealth(Math.min(max.getValue(), before + event.getAmount()));
        return Math.max(0.0D, player.getHealth() - before);
    }
}

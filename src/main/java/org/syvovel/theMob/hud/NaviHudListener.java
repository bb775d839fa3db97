package org.syvovel.theMob.hud;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Markiert den Kampf-Status beteiligter Spieler und leitet Join/Quit an den HUD-Dienst weiter.
 */
public final class NaviHudListener implements Listener {

    private final NaviHudService hud;

    public NaviHudListener(NaviHudService hud) {
        this.hud = hud;
    }

    /**
     * Markiert alle an diesem Schaden beteiligten Spieler.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent e) {
        // MONITOR with ignoreCancelled runs after the other handlers and only for damage that went
        // through, so cancelled hits mark nobody.
        Entity target = e.getEntity();
        if (target instanceof Player victim) hud.markCombat(victim);
        Entity damager = e.getDamager();
        if (damager instanceof Player attacker) hud.markCombat(attacker);
        // A projectile credits the player who shot it, so ranged attackers are marked as well as
        // the target.
        if (damager instanceof Projectile proj
                && proj.getShooter() instanceof Player shooter) {
            hud.markCombat(shooter);
        }
    }

    /** Meldet den Spieler beim HUD an. */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        hud.onJoin(e.getPlayer());
    }

    /** Meldet den Spieler beim HUD ab. */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        hud.onQuit(e.getPlayer());
    }
}

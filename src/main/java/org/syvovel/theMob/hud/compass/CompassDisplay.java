/*
 * Contract for a resource-pack compass renderer: an availability check, per-player refresh and
 * forget, a reload that reports to a sender, and shutdown.
 */
package org.syvovel.theMob.hud.compass;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/** A renderer that shows the compass from a resource pack (BetterHudCompassDisplay). */
public interface CompassDisplay {
    boolean available();

    void refresh(UUID player);

    void forget(UUID player);

    void reload(CommandSender sender);

    void close();
}

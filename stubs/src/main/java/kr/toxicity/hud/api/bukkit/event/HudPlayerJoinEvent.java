// Stand-in for the BetterHud API type kr.toxicity.hud.api.bukkit.event.HudPlayerJoinEvent (called members only).
package kr.toxicity.hud.api.bukkit.event;

import kr.toxicity.hud.api.player.HudPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HudPlayerJoinEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HudPlayer player;
    public HudPlayerJoinEvent(HudPlayer player) { this.player = player; }
    public HudPlayer player() { return player; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}

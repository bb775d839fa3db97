// Stand-in for the BetterHud API type kr.toxicity.hud.api.configuration.HudObject (called members only).
package kr.toxicity.hud.api.configuration;

import kr.toxicity.hud.api.player.HudPlayer;

public interface HudObject {
    /** Key of an object in a player's HUD object map: object type ("compass", "hud") and name. */
    record Identifier(String type, String name) { }
    String getName();
    Identifier identifier();
    /** Adds this object to the player; false when the player already shows it. */
    boolean add(HudPlayer player);
    /** Removes this object from the player; false when the player did not show it. */
    boolean remove(HudPlayer player);
}

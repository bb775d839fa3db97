// Stand-in for the BetterHud API type kr.toxicity.hud.api.player.HudPlayer (called members only).
package kr.toxicity.hud.api.player;

import java.util.Map;
import java.util.UUID;

import kr.toxicity.hud.api.configuration.HudComponentSupplier;
import kr.toxicity.hud.api.configuration.HudObject;

public interface HudPlayer {
    UUID uuid();
    /** The objects this player shows, live and modifiable. */
    Map<HudObject.Identifier, HudComponentSupplier<?>> getHudObjects();
}

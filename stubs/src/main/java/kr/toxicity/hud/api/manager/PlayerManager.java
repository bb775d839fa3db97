// Stand-in for the BetterHud API type kr.toxicity.hud.api.manager.PlayerManager (called members only).
package kr.toxicity.hud.api.manager;

import java.util.Collection;
import java.util.UUID;

import kr.toxicity.hud.api.player.HudPlayer;

public interface PlayerManager {
    HudPlayer getHudPlayer(UUID uuid);
    Collection<HudPlayer> getAllHudPlayer();
}

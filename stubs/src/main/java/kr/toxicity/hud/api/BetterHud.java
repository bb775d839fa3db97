// Stand-in for the BetterHud API type kr.toxicity.hud.api.BetterHud (called members only).
package kr.toxicity.hud.api;

import java.util.function.Consumer;

import kr.toxicity.hud.api.manager.CompassManager;
import kr.toxicity.hud.api.manager.HudManager;
import kr.toxicity.hud.api.manager.PlayerManager;
import kr.toxicity.hud.api.plugin.ReloadState;

public interface BetterHud {
    PlayerManager getPlayerManager();
    HudManager getHudManager();
    CompassManager getCompassManager();
    /** Rebuilds all HUD objects and the resource pack from the plug-in folder. */
    ReloadState reload();
    boolean isOnReload();
    void addReloadStartTask(Runnable runnable);
    void addReloadEndTask(Consumer<ReloadState> runnable);
}

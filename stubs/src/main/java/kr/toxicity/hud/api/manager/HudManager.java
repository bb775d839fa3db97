// Stand-in for the BetterHud API type kr.toxicity.hud.api.manager.HudManager (called members only).
package kr.toxicity.hud.api.manager;

import kr.toxicity.hud.api.hud.Hud;

public interface HudManager {
    Hud getHud(String name);
}

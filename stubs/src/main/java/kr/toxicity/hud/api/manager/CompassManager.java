// Stand-in for the BetterHud API type kr.toxicity.hud.api.manager.CompassManager (called members only).
package kr.toxicity.hud.api.manager;

import kr.toxicity.hud.api.compass.Compass;

public interface CompassManager {
    Compass getCompass(String name);
}

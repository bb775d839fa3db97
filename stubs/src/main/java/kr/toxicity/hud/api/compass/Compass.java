// Stand-in for the BetterHud API type kr.toxicity.hud.api.compass.Compass.
package kr.toxicity.hud.api.compass;

import kr.toxicity.hud.api.configuration.HudObject;

public interface Compass extends HudObject { }

// Stand-in for the BetterHud API type kr.toxicity.hud.api.hud.Hud.
package kr.toxicity.hud.api.hud;

import kr.toxicity.hud.api.configuration.HudObject;

public interface Hud extends HudObject { }

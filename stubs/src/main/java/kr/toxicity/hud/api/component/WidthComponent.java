// Stand-in for the BetterHud API type kr.toxicity.hud.api.component.WidthComponent (text plus its pixel width).
package kr.toxicity.hud.api.component;

import net.kyori.adventure.text.TextComponent;

public record WidthComponent(TextComponent.Builder component, int width) { }

/*
 * Wraps a BetterHud compass supplier so its output is repainted by CompassPalette while an owner
 * is active. install() replaces matching compass entries in a player's HUD map with wrappers, and
 * restore() puts the wrapped originals back. Both rely on Map.replaceAll, so entries are changed
 * but never added or removed.
 */
package org.syvovel.theMob.hud.compass.betterhud;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import kr.toxicity.hud.api.compass.Compass;
import kr.toxicity.hud.api.component.WidthComponent;
import kr.toxicity.hud.api.configuration.HudComponentSupplier;
import kr.toxicity.hud.api.configuration.HudObject;

final class RainbowCompass implements HudComponentSupplier<Compass> {
	private final HudComponentSupplier<?> original;
	private final DoubleSupplier seconds;
	private final BooleanSupplier active;
	private final BooleanSupplier visible;

	private RainbowCompass(HudComponentSupplier<?> original, DoubleSupplier seconds, BooleanSupplier active,
			BooleanSupplier visible) {
		this.original = original;
		this.seconds = seconds;
		this.active = active;
		this.visible = visible;
	}

	static void install(Map<HudObject.Identifier, HudComponentSupplier<?>> objects, DoubleSupplier seconds,
			BooleanSupplier active) {
		install(objects, seconds, active, () -> true);
	}

	static void install(Map<HudObject.Identifier, HudComponentSupplier<?>> objects, DoubleSupplier seconds,
			BooleanSupplier active, BooleanSupplier visible) {
		install(objects, seconds, active, visible, "default_compass");
	}

	static void install(Map<HudObject.Identifier, HudComponentSupplier<?>> objects, DoubleSupplier seconds,
			BooleanSupplier active, BooleanSupplier visible, String compassName) {
		// An entry is wrapped only if its parent is a Compass with the given name and it is not
		// already a RainbowCompass, so calling install repeatedly never wraps twice.
		objects.replaceAll((identifier, supplier) -> supplier instanceof RainbowCompass
			|| !(supplier.parent() instanceof Compass)
			|| !supplier.parent().getName().equals(compassName)
				? supplier
				: new RainbowCompass(supplier, seconds, active, visible));
	}

	static void restore(Map<HudObject.Identifier, HudComponentSupplier<?>> objects) {
		objects.replaceAll((identifier, supplier) -> supplier instanceof RainbowCompass rainbow
			? rainbow.original
			: supplier);
	}

	@Override
	public Compass parent() {
		return (Compass) original.parent();
	}

	@Override
	public List<WidthComponent> get() {
		// Once the owner is inactive, for example after close(), a wrapper left behind passes the
		// original output through unchanged.
		if (!active.getAsBoolean()) {
			return original.get();
		}
		if (!visible.getAsBoolean()) {
			// A hidden player gets an empty list, which blanks the compass without removing it
			// from the HUD map.
			return List.of();
		}
		List<WidthComponent> components = original.get();
		// The time is read once per frame, so every component in the frame is painted for the same
		// moment.
		double frameTime = seconds.getAsDouble();
		return components.stream().map(component -> CompassPalette.paint(component, frameTime)).toList();
	}
}

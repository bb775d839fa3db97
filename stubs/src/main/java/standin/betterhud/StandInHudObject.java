// Stand-in for BetterHud's built HUD objects (compasses and huds) that players can show.
package standin.betterhud;

import java.util.ArrayList;
import java.util.List;

import kr.toxicity.hud.api.compass.Compass;
import kr.toxicity.hud.api.component.WidthComponent;
import kr.toxicity.hud.api.configuration.HudComponentSupplier;
import kr.toxicity.hud.api.configuration.HudObject;
import kr.toxicity.hud.api.hud.Hud;
import kr.toxicity.hud.api.player.HudPlayer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public abstract class StandInHudObject implements HudObject {
    private final Identifier identifier;
    /** Shown on join without being added explicitly ("default: true" in its file). */
    final boolean byDefault;

    StandInHudObject(String type, String name, boolean byDefault) {
        identifier = new Identifier(type, name);
        this.byDefault = byDefault;
    }

    @Override public String getName() { return identifier.name(); }
    @Override public Identifier identifier() { return identifier; }
    @Override public boolean add(HudPlayer player) { return player.getHudObjects().putIfAbsent(identifier, supplier()) == null; }
    @Override public boolean remove(HudPlayer player) { return player.getHudObjects().remove(identifier) != null; }
    abstract HudComponentSupplier<?> supplier();

    /** Draws 8 cells (spacer, direction glyph U+C0000.., spacer), as the compass font is laid out. */
    public static final class CompassObject extends StandInHudObject implements Compass {
        CompassObject(String name, boolean byDefault) { super("compass", name, byDefault); }
        @Override HudComponentSupplier<Compass> supplier() {
            return HudComponentSupplier.of(this, () -> {
                TextComponent.Builder row = Component.text();
                for (int i = 0; i < 8; i++)
                    row.append(Component.text(new String(new int[]{0xCFFFF, 0xC0000 + i, 0xCFFFF}, 0, 3)));
                return new ArrayList<>(List.of(new WidthComponent(row, 8 * 9)));
            });
        }
    }

    /** Shows its name as text. */
    public static final class HudObj extends StandInHudObject implements Hud {
        HudObj(String name, boolean byDefault) { super("hud", name, byDefault); }
        @Override HudComponentSupplier<Hud> supplier() {
            return HudComponentSupplier.of(this, () -> List.of(new WidthComponent(Component.text().content(getName()), getName().length() * 6)));
        }
    }
}

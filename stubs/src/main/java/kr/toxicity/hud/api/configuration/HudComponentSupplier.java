// Stand-in for the BetterHud API type kr.toxicity.hud.api.configuration.HudComponentSupplier (called members only).
package kr.toxicity.hud.api.configuration;

import java.util.List;
import java.util.function.Supplier;

import kr.toxicity.hud.api.component.WidthComponent;

public interface HudComponentSupplier<T extends HudObject> extends Supplier<List<WidthComponent>> {
    T parent();

    static <T extends HudObject> HudComponentSupplier<T> of(T parent, Supplier<List<WidthComponent>> supplier) {
        return new HudComponentSupplier<>() {
            @Override public T parent() { return parent; }
            @Override public List<WidthComponent> get() { return supplier.get(); }
        };
    }
}

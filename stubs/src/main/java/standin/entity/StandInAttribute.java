// Stand-in implementation of org.bukkit.attribute.AttributeInstance: base value plus modifiers, computed as in vanilla.
package standin.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public final class StandInAttribute implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public StandInAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute; this.defaultValue = defaultValue; this.base = defaultValue;
    }

    @Override public void setBaseValue(double value) { base = value; }
    @Override public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }
    @Override public void addModifier(AttributeModifier modifier) {
        if (modifier == null) throw new IllegalArgumentException("modifier");
        if (modifiers.containsKey(modifier.getUniqueId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getUniqueId(), modifier);
    }
    @Override public void removeModifier(AttributeModifier modifier) {
        if (modifier == null) throw new IllegalArgumentException("modifier");
        modifiers.remove(modifier.getUniqueId());
    }
    @Override public double getValue() {
        double value = base;
        List<AttributeModifier> all = new ArrayList<>(modifiers.values());
        for (AttributeModifier m : all) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        double result = value;
        for (AttributeModifier m : all) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) result += value * m.getAmount();
        for (AttributeModifier m : all) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) result *= 1.0 + m.getAmount();
        return attribute.clamp(result);
    }
}

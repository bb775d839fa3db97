// Stand-in for the Bukkit API type org.bukkit.attribute.AttributeModifier (called members only).
package org.bukkit.attribute;

import java.util.Objects;
import java.util.UUID;

public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) { this(UUID.randomUUID(), name, amount, operation); }
    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        // A null UUID, name or operation throws NullPointerException in this stub, unlike Bukkit,
        // which rejects it with IllegalArgumentException.
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.name = Objects.requireNonNull(name, "Name cannot be null");
        this.amount = amount;
        this.operation = Objects.requireNonNull(operation, "Operation cannot be null");
    }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
    @Override public boolean equals(Object o) {
        return o instanceof AttributeModifier m && uuid.equals(m.uuid) && name.equals(m.name) && amount == m.amount && operation == m.operation;
    }
    @Override public int hashCode() { return Objects.hash(uuid, name, amount, operation); }
    @Override public String toString() { return "AttributeModifier{uuid=" + uuid + ", name=" + name + ", operation=" + operation + ", amount=" + amount + "}"; }

    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}

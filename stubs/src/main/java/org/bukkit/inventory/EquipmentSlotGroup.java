// Stand-in for the Bukkit API type org.bukkit.inventory.EquipmentSlotGroup (called members only).
package org.bukkit.inventory;

import java.util.function.Predicate;

public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any", slot -> true);

    private final String name;
    private final Predicate<EquipmentSlot> test;

    private EquipmentSlotGroup(String name, Predicate<EquipmentSlot> test) {
        this.name = name;
        this.test = test;
    }

    @Override public boolean test(EquipmentSlot slot) { return test.test(slot); }

    @Override public String toString() { return name; }
}

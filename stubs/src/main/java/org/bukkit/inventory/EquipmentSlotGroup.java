// Stand-in for the Bukkit API type org.bukkit.inventory.EquipmentSlotGroup (called members only).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
    private static final Map<String, EquipmentSlotGroup> BY_NAME = new LinkedHashMap<>();
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any", slot -> true);
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand", slot -> slot == EquipmentSlot.HAND);
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand", slot -> slot == EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup HAND = new EquipmentSlotGroup("hand", EquipmentSlot::isHand);
    public static final EquipmentSlotGroup FEET = new EquipmentSlotGroup("feet", slot -> slot == EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = new EquipmentSlotGroup("legs", slot -> slot == EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = new EquipmentSlotGroup("chest", slot -> slot == EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = new EquipmentSlotGroup("head", slot -> slot == EquipmentSlot.HEAD);
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor", slot -> slot.isArmor() && slot != EquipmentSlot.BODY);
    public static final EquipmentSlotGroup BODY = new EquipmentSlotGroup("body", slot -> slot == EquipmentSlot.BODY);

    private final String name;
    private final Predicate<EquipmentSlot> test;

    private EquipmentSlotGroup(String name, Predicate<EquipmentSlot> test) {
        this.name = name;
        this.test = test;
        BY_NAME.put(name, this);
    }

    @Override public boolean test(EquipmentSlot slot) { return test.test(slot); }

    public static EquipmentSlotGroup getByName(String name) { return BY_NAME.get(name.toLowerCase(Locale.ROOT)); }

    @Override public String toString() { return name; }
}

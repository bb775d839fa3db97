/*
 * Creates additive attribute modifiers and reads back their identity across two Bukkit APIs, using
 * reflection so the class links on either one. Newer servers take a namespaced key and a slot
 * group. Older servers take a UUID and a name, so additive derives both from the key. identity
 * returns that same key text in either case, which lets callers match the modifiers they created.
 */
package org.syvovel.theMob.compat;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeModifier;

public final class Modifiers {

    private Modifiers() {}

    public static AttributeModifier additive(NamespacedKey key, double amount) {
        try {
            // The presence of EquipmentSlotGroup selects the keyed constructor. The modifier
            // applies in the ANY slot group.
            Class<?> slots = Class.forName("org.bukkit.inventory.EquipmentSlotGroup");
            Constructor<AttributeModifier> constructor = AttributeModifier.class.getConstructor(
                    NamespacedKey.class,
                    double.class,
                    AttributeModifier.Operation.class,
                    slots
            );
            return constructor.newInstance(
                    key,
                    amount,
                    AttributeModifier.Operation.ADD_NUMBER,
                    slots.getField("ANY").get(null)
            );
        } catch (ClassNotFoundException | NoSuchMethodException legacy) {
            try {
                Constructor<AttributeModifier> constructor = AttributeModifier.class.getConstructor(
                        UUID.class,
                        String.class,
                        double.class,
                        AttributeModifier.Operation.class
                );
                return constructor.newInstance(
                        UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)),
                        key.toString(),
                        amount,
                        AttributeModifier.Operation.ADD_NUMBER
                );
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Legacy modifier API", failure);
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Modifier API", failure);
        }
    }

    public static String identity(AttributeModifier modifier) {
        // Keyed modifiers give their namespaced key. Other modifiers give their legacy name, which
        // additive filled with the same key text.
        if (modifier instanceof Keyed keyed) {
            return keyed.getKey().toString();
        }
        try {
            return (String) AttributeModifier.class.getMethod("getName").invoke(modifier);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Modifier identity API", failure);
        }
    }
}

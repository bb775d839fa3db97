/*
 * Gets an inventory view's top inventory through a Method resolved once at class initialisation.
 * This way the call links whether InventoryView is a class or an interface on the running server.
 */
package org.syvovel.theMob.compat;

import java.lang.reflect.Method;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class Views {

    private Views() {}

    private static final Method TOP = topMethod();

    private static Method topMethod() {
        try {
            return InventoryView.class.getMethod("getTopInventory");
        } catch (NoSuchMethodException failure) {
            // A missing method fails class initialisation, so every later use of Views fails with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(failure);
        }
    }

    /** Returns the top inventory of the given view, or null when there is no view. */
    public static Inventory top(InventoryView view) {
        if (view == null) {
            return null;
        }
        try {
            return (Inventory) TOP.invoke(view);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("InventoryView API", failure);
        }
    }
}

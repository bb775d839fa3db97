/*
 * Menu entry another plugin provides: id, title, icon, required permission (themob.admin by
 * default) and open action.
 */
package org.syvovel.theMob.api;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** A plugin-owned admin menu entry. */
public interface AdminMenuExtension {
    String id();
    String title();
    Material icon();
    default String permission() { return "themob.admin"; }
    void open(Player administrator);
}

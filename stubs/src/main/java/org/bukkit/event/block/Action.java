// Stand-in for the Bukkit API type org.bukkit.event.block.Action (called members only).
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit also has air clicks and PHYSICAL.
     */
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK;
}

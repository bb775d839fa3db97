// Stand-in for the Bukkit API type org.bukkit.entity.Hoglin (called members only).
package org.bukkit.entity;

public interface Hoglin extends Animals, Enemy { }

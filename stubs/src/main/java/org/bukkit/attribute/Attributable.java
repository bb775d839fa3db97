// Stand-in for the Bukkit API type org.bukkit.attribute.Attributable (called members only).
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}

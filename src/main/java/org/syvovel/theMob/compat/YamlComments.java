/*
 * Turns on comment parsing for a YAML configuration when its options class has parseComments, and
 * otherwise leaves it unchanged. Any other reflective failure becomes IllegalStateException.
 */
package org.syvovel.theMob.compat;

import org.bukkit.configuration.file.YamlConfiguration;

public final class YamlComments {

    private YamlComments() {}

    public static void enable(YamlConfiguration yaml) {
        try {
            yaml.options().getClass().getMethod("parseComments", boolean.class).invoke(yaml.options(), true);
        } catch (NoSuchMethodException legacy) {
            // Older supported servers keep normal YAML without inline comments.
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("YAML comments", failure);
        }
    }
}

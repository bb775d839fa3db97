/*
 * Reads and sends server resource packs across Bukkit versions by reflection. nativePack returns
 * either the newer ResourcePack object or, on older servers, a Data built from the server's URL
 * and hash. inspect turns either form into a Data record. send offers a pack to a player through
 * the newer per-id call or the older single-pack call, and id reads a status event's pack id where
 * the event has one.
 */
package org.syvovel.theMob.compat;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

public final class PackAccess {

    private PackAccess() {}

    /**
     * A single view of a pack in either API. For legacy packs the id comes from the URL and the
     * prompt is empty.
     */
    public record Data(UUID id, String url, String hash, String prompt) {}

    public static Object nativePack() {
        try {
            // The newer call's result is returned as it is, for inspect to read.
            return Server.class.getMethod("getServerResourcePack").invoke(Bukkit.getServer());
        } catch (NoSuchMethodException legacy) {
            try {
                String url = (String) Server.class.getMethod("getResourcePack").invoke(Bukkit.getServer());
                // A blank or missing URL is treated as no pack, the same as on a server with
                // neither method.
                if (url == null || url.isBlank()) {
                    return null;
                }
                String hash = (String) Server.class.getMethod("getResourcePackHash").invoke(Bukkit.getServer());
                // The id is a name-based UUID of the URL, so each call with the same URL yields
                // the same id.
                return new Data(
                        UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)),
                        url,
                        hash,
                        ""
                );
            } catch (NoSuchMethodException unsupported) {
                return null;
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Native resource pack", failure);
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Native resource pack", failure);
        }
    }

    public static Data inspect(Object pack) {
        if (pack == null) {
            return null;
        }
        if (pack instanceof Data data) {
            return data;
        }

        try {
            // ResourcePack is looked up by name so that this class still loads where it is absent.
            // Any reflective failure here, including a missing class, becomes
            // IllegalStateException.
            Class<?> packType = Class.forName("org.bukkit.packs.ResourcePack", false, Server.class.getClassLoader());
            return new Data(
                    (UUID) packType.getMethod("getId").invoke(pack),
                    (String) packType.getMethod("getUrl").invoke(pack),
                    (String) packType.getMethod("getHash").invoke(pack),
                    (String) packType.getMethod("getPrompt").invoke(pack)
            );
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Resource pack API", failure);
        }
    }

    public static UUID id(PlayerResourcePackStatusEvent event) {
        try {
            // Older events carry no pack id, so null is returned rather than an error.
            return (UUID) PlayerResourcePackStatusEvent.class.getMethod("getID").invoke(event);
        } catch (NoSuchMethodException older) {
            return null;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Pack status", failure);
        }
    }

    public static void send(
            Player player,
            UUID id,
            String url,
            byte[] hash,
            String prompt,
            boolean forced
    ) {
        try {
            // The newer call adds a pack under its id next to any others. The older call replaces
            // the single pack and drops the id.
            try {
                Player.class.getMethod(
                        "addResourcePack",
                        UUID.class,
                        String.class,
                        byte[].class,
                        String.class,
                        boolean.class
                ).invoke(player, id, url, hash, prompt, forced);
            } catch (NoSuchMethodException older) {
                Player.class.getMethod(
                        "setResourcePack",
                        String.class,
                        byte[].class,
                        String.class,
                        boolean.class
                ).invoke(player, url, hash, prompt, forced);
            }
        } catch (InvocationTargetException failure) {
            // An IllegalArgumentException thrown by the server reaches the caller unwrapped. Any
            // other failure inside the call is wrapped.
            if (failure.getCause() instanceof IllegalArgumentException invalid) {
                throw invalid;
            }
            throw new IllegalStateException("Client pack offer", failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Client pack API", failure);
        }
    }
}

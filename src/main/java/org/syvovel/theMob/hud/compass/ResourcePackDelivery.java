/*
 * Decides once, at construction, which resource pack a player should get for the compass HUD, then
 * follows each player's pack status into a per-plugin PackReadiness that the rest of the HUD asks
 * through ready(). The pack comes from the server's own pack, from a configured URL, or from
 * CoinOverlay when the pack is shared with it. joined() records the expectation and, for
 * plugin-sent offers only, schedules the request. onPackStatus() turns client status events into
 * readiness phases and refreshes the owner's display when a phase is accepted.
 */
package org.syvovel.theMob.hud.compass;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.PackAccess;

final class ResourcePackDelivery implements Listener {
	private final TheMob plugin;
	private final CompassService owner;
	private final boolean enabled;
	private final boolean shared;
	private final long delay;
	private final PackOffer offer;
	/**
	 * Keyed by plugin instance so that every delivery built for the same plugin shares one
	 * readiness table. The weak keys let a discarded plugin instance drop its entry.
	 */
	private static final Map<TheMob, PackReadiness> READINESS = new WeakHashMap<>();
	private final PackReadiness readiness;

	ResourcePackDelivery(CompassService owner) {
		this(owner, PackAccess::nativePack);
	}

	ResourcePackDelivery(CompassService owner, Supplier<?> serverPack) {
		this.owner = owner;
		plugin = owner.plugin();
		// The map is static and not thread-safe, so lookups and inserts are serialized on the map
		// itself.
		synchronized (READINESS) {
			readiness = READINESS.computeIfAbsent(plugin, ignored -> new PackReadiness());
		}
		shared = owner.sharedCoinOverlayPack();
		// In shared mode the settings come from the CoinOverlay plugin's config under
		// "resource-pack.", and otherwise from this plugin's "navigation-hud.resource-pack."
		// section.
		FileConfiguration config = shared
			? Bukkit.getPluginManager().getPlugin("CoinOverlay").getConfig() : plugin.getConfig();
		String path = shared
			? "resource-pack."
			: "navigation-hud.resource-pack.";
		enabled = config.getBoolean(path + "offer-on-join", true);
		// A delay below one tick is raised to 1, so the request is never run in the join tick
		// itself.
		delay = Math.max(1, config.getLong(path + "join-delay-ticks", 30));
		PackOffer selected = null;
		try {
			PackAccess.Data nativePack = PackAccess.inspect(serverPack.get());
			String url = config.getString(path + "url", "").strip();
			String hash = config.getString(path + "sha1", "").strip();
			// Because && binds tighter than ||, an empty configured URL selects the server pack
			// whatever sha1 says. A non-empty URL must equal the server's URL, and then sha1 must
			// be empty or match case-insensitively.
			if (nativePack != null &&
					(url.isEmpty() || url.equals(nativePack.url()) &&
					(hash.isEmpty() || hash.equalsIgnoreCase(nativePack.hash())))) {
				selected = new PackOffer(nativePack.id(), nativePack.url(), nativePack.hash(),
					nativePack.prompt(), false, true);
			} else if (!url.isEmpty()) {
				selected = shared
					? CoinOverlayPack.offer(url, hash, config.getString(path + "prompt", "Server-Ressourcenpaket laden?"),
						false)
					: new PackOffer(null, url, hash,
						config.getString(path + "prompt", "Server-Ressourcenpaket fuer den Kompass laden?"), false,
						false);
			} else if (enabled) {
				plugin.getLogger()
					.warning("Ressourcenpaket-URL fehlt. CoinOverlay-HUD-Paket in server.properties"
						+
						(shared
							? " oder CoinOverlay/config.yml konfigurieren."
							: " oder TheMob/config.yml konfigurieren."));
			}
		} catch (IllegalArgumentException exception) {
			plugin.getLogger()
				.warning("Paketanfrage nicht eingerichtet: " + exception.getMessage());
		}
		offer = selected;
	}

	void joined(Player player) {
		if (offer == null) {
			return;
		}
		// Even when the plugin sends nothing itself, the expectation is registered so that later
		// status events for this offer id are tracked.
		readiness.expect(player.getUniqueId(), offer.id(), offer.nativeOffer() || shared);
		if (!enabled || offer.nativeOffer() || shared) {
			return;
		}
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			// The task may run after a relog. It sends only if the scheduled Player object is
			// still the one online for that UUID.
			if (Bukkit.getPlayer(player.getUniqueId()) == player) {
				send(player);
			}
		}, delay);
	}

	void resend(Player player) {
		if (shared) {
			// In shared mode the pack is re-requested through CoinOverlay's own command, run as
			// the player.
			if (!Bukkit.dispatchCommand(player, "coinoverlay:coins pack")) {
				CompassService.error(player, "CoinOverlay-Paketbefehl ist nicht verfuegbar.");
			}
		} else if (offer != null && enabled) {
			send(player);
		} else {
			CompassService.error(player, "Das Server-Ressourcenpaket ist noch nicht eingerichtet.");
		}
	}

	private void send(Player player) {
		// The expectation is reset before the request, and the display is refreshed, so the
		// player's readiness restarts from the new offer.
		readiness.expect(player.getUniqueId(), offer.id(), false);
		owner.refresh(player.getUniqueId());
		try {
			PackAccess.send(player, offer.id(), offer.url(), offer.hashBytes(), offer.prompt(), offer.required());
		} catch (IllegalArgumentException exception) {
			plugin.getLogger()
				.warning("Paketanfrage fuer " + player.getName() + " fehlgeschlagen: " + exception.getMessage());
			CompassService.error(player, "Das Server-Ressourcenpaket konnte nicht angeboten werden.");
		}
	}

	@EventHandler
	public void onPackStatus(PlayerResourcePackStatusEvent event) {
		UUID sourceId = PackAccess.id(event);
		// Events that carry no pack id are accepted. Events that carry an id are ignored unless
		// the id matches the selected offer.
		if (offer == null || sourceId != null && !offer.id().equals(sourceId)) {
			return;
		}
		Player player = event.getPlayer();
		if (offer.nativeOffer() || shared) {
			readiness.expect(player.getUniqueId(), offer.id(), true);
		}
		PackReadiness.Phase phase = switch (event.getStatus()) {
		case SUCCESSFULLY_LOADED -> PackReadiness.Phase.LOADED;
		case ACCEPTED -> PackReadiness.Phase.ACCEPTED;
		case DOWNLOADED -> PackReadiness.Phase.DOWNLOADED;
		case DECLINED -> PackReadiness.Phase.DECLINED;
		// Any other status, such as a failed download or an invalid URL, counts as a failure.
		default -> PackReadiness.Phase.FAILED;
		};
		// When the readiness table rejects the update, no refresh or chat message follows.
		if (!readiness.update(player.getUniqueId(), offer.id(), phase)) {
			return;
		}
		owner.refresh(player.getUniqueId());
		if (!player.isOnline()) {
			return;
		}
		if (phase == PackReadiness.Phase.DECLINED) {
			CompassService.info(player,
				"Ohne Ressourcenpaket wird der Textkompass verwendet. Erneut laden: /mobkompass pack");
		} else if (phase == PackReadiness.Phase.FAILED) {
			CompassService.error(player,
				"Das Server-Ressourcenpaket konnte nicht geladen werden. Erneut versuchen: /mobkompass pack");
		}
	}

	boolean ready(Player player) {
		return ready(player.getUniqueId());
	}

	boolean ready(UUID playerId) {
		return readiness.loaded(playerId);
	}

	void quit(Player player) {
		readiness.forget(player.getUniqueId());
	}

	String status() {
		// The checks run in a fixed order, so a disabled auto-offer is reported even when no valid
		// offer exists.
		if (!enabled) {
			return "Automatische Paketanfrage deaktiviert. Ohne bestaetigtes Laden wird der Textkompass verwendet.";
		}
		if (shared) {
			return "Gemeinsames CoinOverlay-HUD-Paket; Download und Angebot durch CoinOverlay.";
		}
		if (offer == null) {
			return "Download-URL/SHA-1 fehlen oder sind ungueltig. HUD bleibt bis zum Laden ausgeblendet.";
		}
		return offer.nativeOffer()
			? "Paketanfrage beim Join ueber server.properties; keine doppelte Plugin-Anfrage."
			: "Paketanfrage beim Join aktiv; HUD erscheint nach erfolgreichem Laden.";
	}
}

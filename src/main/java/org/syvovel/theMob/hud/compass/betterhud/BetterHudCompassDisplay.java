/*
 * Shows this plugin's compass through BetterHud by swapping the player's default BetterHud compass
 * for its own "themob_compass" and wrapping it in a RainbowCompass, with an extra marker HUD on
 * top. It keeps per-player records of what it added or removed, so close() can put back exactly
 * those changes. Reload hooks are registered only once for each BetterHud instance and always
 * reach the newest display through the static current field. A manual reload waits for BetterHud
 * to go idle, rebuilds the pack off the main thread, exports it as a zip, and then refreshes every
 * player on the main thread.
 */
package org.syvovel.theMob.hud.compass.betterhud;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import kr.toxicity.hud.api.BetterHud;
import kr.toxicity.hud.api.BetterHudAPI;
import kr.toxicity.hud.api.bukkit.event.HudPlayerJoinEvent;
import kr.toxicity.hud.api.compass.Compass;
import kr.toxicity.hud.api.configuration.HudComponentSupplier;
import kr.toxicity.hud.api.hud.Hud;
import kr.toxicity.hud.api.player.HudPlayer;
import kr.toxicity.hud.api.plugin.ReloadState;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.hud.compass.CompassDisplay;
import org.syvovel.theMob.hud.compass.CompassFiles;
import org.syvovel.theMob.hud.compass.CompassHeaderLayout;
import org.syvovel.theMob.hud.compass.CompassService;
import org.syvovel.theMob.hud.compass.HudPackExport;

public final class BetterHudCompassDisplay implements CompassDisplay, Listener {
	private static final String MARKER = "themob_compass_marker";
	/**
	 * Tracks which BetterHud instance already has the reload hooks, so creating a new display does
	 * not register a second set.
	 */
	private static BetterHud registeredRenderer;
	private static volatile BetterHudCompassDisplay current;
	private final CompassService owner;
	private final BetterHud renderer;
	private final Plugin rendererPlugin;
	/**
	 * Reference time for the rainbow animation. sync() passes the seconds elapsed since this
	 * display was built.
	 */
	private final long animationStart = System.nanoTime();
	/**
	 * Guards against overlapping manual reloads. It is set in reload() and cleared on every path
	 * that ends the attempt.
	 */
	private final AtomicBoolean reloading = new AtomicBoolean();
	private final Set<UUID> addedCompasses = ConcurrentHashMap.newKeySet();
	private final Set<UUID> addedMarkers = ConcurrentHashMap.newKeySet();
	/**
	 * Holds the default compass supplier removed from each player, keeping only the last one seen
	 * per UUID.
	 */
	private final Map<UUID, HudComponentSupplier<?>> previousDefaults = new ConcurrentHashMap<>();
	private volatile boolean closed;

	public BetterHudCompassDisplay(CompassService owner, Plugin rendererPlugin) throws IOException {
		this.owner = owner;
		this.rendererPlugin = rendererPlugin;
		renderer = BetterHudAPI.inst();
		// Compass files must be in BetterHud's data folder before any reload builds the pack.
		CompassFiles.install(rendererPlugin.getDataFolder().toPath(), owner.plugin()::getResource);
		CompassHeaderLayout.position(rendererPlugin.getDataFolder().toPath());
		Bukkit.getPluginManager().registerEvents(this, owner.plugin());
		current = this;
		// Reload hooks are registered once per renderer and always delegate to the newest display.
		synchronized (BetterHudCompassDisplay.class) {
			if (registeredRenderer != renderer) {
				renderer.addReloadStartTask(() -> {
					BetterHudCompassDisplay active = current;
					if (active != null) {
						active.prepareHeader();
					}
				});
				renderer.addReloadEndTask(result -> {
					BetterHudCompassDisplay active = current;
					if (active != null && result instanceof ReloadState.Success success) {
						active.correctHeader(success.resourcePack());
						active.refreshAll();
					}
				});
				registeredRenderer = renderer;
			}
		}
	}

	private void prepareHeader() {
		try {
			CompassHeaderLayout.position(rendererPlugin.getDataFolder().toPath());
		} catch (IOException failure) {
			owner.plugin().getLogger().log(Level.SEVERE,
				"Kompassposition oberhalb der Bossbar konnte nicht vorbereitet werden.", failure);
		}
	}

	/**
	 * Reads "bossbar-line" from BetterHud's config.yml, defaulting to 2, and adjusts the built
	 * pack in place. Failures are only logged, so the reload result is still used.
	 */
	private void correctHeader(Map<String, byte[]> pack) {
		try {
			int lines = YamlConfiguration.loadConfiguration(rendererPlugin.getDataFolder().toPath()
				.resolve("config.yml").toFile()).getInt("bossbar-line", 2);
			CompassHeaderLayout.correctPack(pack, lines);
		} catch (IOException | RuntimeException failure) {
			owner.plugin().getLogger().log(Level.SEVERE,
				"Kompass-Kopfbereich im gemeinsamen Paket konnte nicht korrigiert werden.", failure);
		}
	}

	@Override
	public boolean available() {
		return !closed && rendererPlugin.isEnabled();
	}

	@EventHandler
	public void onHudJoin(HudPlayerJoinEvent event) {
		if (available()) {
			sync(event.player());
		}
	}

	@Override
	public void refresh(UUID player) {
		// Refreshes are skipped while BetterHud is reloading. The reload-end hook runs
		// refreshAll() for everyone afterwards.
		if (!available() || renderer.isOnReload()) {
			return;
		}
		HudPlayer target = renderer.getPlayerManager().getHudPlayer(player);
		if (target != null) {
			sync(target);
		}
	}

	private void refreshAll() {
		if (!available()) {
			return;
		}
		renderer.getPlayerManager().getAllHudPlayer().forEach(this::sync);
	}

	@Override
	public void forget(UUID player) {
		previousDefaults.remove(player);
		addedMarkers.remove(player);
		addedCompasses.remove(player);
	}

	private void sync(HudPlayer target) {
		if (!available()) {
			return;
		}
		// Replace BetterHud's default compass, remembering it so close() can put it back.
		target.getHudObjects().entrySet().removeIf(entry -> {
			HudComponentSupplier<?> supplier = entry.getValue();
			if (supplier.parent() instanceof Compass
					&& supplier.parent().getName().equals("default_compass")) {
				previousDefaults.put(target.uuid(), supplier);
				return true;
			}
			return false;
		});
		Compass compass = renderer.getCompassManager().getCompass("themob_compass");
		boolean visible = owner.visible(target.uuid());
		if (compass != null && visible && !target.getHudObjects().containsKey(compass.identifier())) {
			// A player is recorded only when add() reports success, so close() removes only
			// compasses this display added.
			if (compass.add(target)) {
				addedCompasses.add(target.uuid());
			}
		}
		// Wrapping happens on every sync, but install() skips suppliers that are already wrapped.
		// Hiding for invisible players is done by the wrapper returning nothing, not by removing
		// the compass.
		RainbowCompass.install(target.getHudObjects(), () -> (System.nanoTime() - animationStart)
			/ 1_000_000_000.0, this::available, () -> owner.visible(target.uuid()), "themob_compass");
		Hud marker = renderer.getHudManager().getHud(MARKER);
		if (marker != null) {
			if (compass != null && visible) {
				if (!target.getHudObjects().containsKey(marker.identifier()) && marker.add(target)) {
					addedMarkers.add(target.uuid());
				}
			} else if (addedMarkers.remove(target.uuid())) {
				marker.remove(target);
			}
		}
	}

	@Override
	public void reload(CommandSender sender) {
		if (owner.sharedCoinOverlayPack()) {
			if (Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "coinoverlay:coinsadmin hud reload")) {
				CompassService.info(sender, "CoinOverlay baut das gemeinsame HUD-Paket einschliesslich Kompass.");
			} else {
				CompassService.error(sender, "CoinOverlay-Paketaufbau ist nicht verfuegbar.");
			}
			return;
		}
		// An unavailable display also gets the "already building" reply and never starts the
		// build.
		if (!available() || !reloading.compareAndSet(false, true)) {
			CompassService.info(sender, "Kompass-Ressourcen werden bereits aufgebaut.");
			return;
		}
		waitForIdle(sender, 0);
	}

	private void waitForIdle(CommandSender sender, int attempt) {
		if (!available() || !owner.plugin().isEnabled()) {
			reloading.set(false);
			return;
		}
		if (renderer.isOnReload()) {
			// It retries every 40 ticks. Attempt 30 gives up, so the wait lasts about 1200 ticks
			// (60 seconds at 20 ticks per second) before the sender is told to try again.
			if (attempt >= 30) {
				reloading.set(false);
				CompassService.error(sender, "BetterHud ist beschaeftigt. Spaeter /mobkompass reload ausfuehren.");
			} else {
				Bukkit.getScheduler().runTaskLater(owner.plugin(), () -> waitForIdle(sender, attempt + 1), 40L);
			}
			return;
		}
		Bukkit.getScheduler().runTaskAsynchronously(owner.plugin(), () -> {
			try {
				ReloadState result = renderer.reload();
				if (result instanceof ReloadState.Failure failure) {
					throw new IllegalStateException("BetterHud-Kompass konnte nicht gebaut werden.",
						failure.throwable());
				}
				// A result that is neither Failure nor Success ends quietly, and the finally block
				// still clears the reloading flag.
				if (!(result instanceof ReloadState.Success success)) {
					return;
				}
				HudPackExport.Result exported = HudPackExport.write(success.resourcePack(),
					owner.plugin().getDataFolder().toPath().resolve("resource-pack"));
				main(() -> {
					refreshAll();
					CompassService.info(sender, "Kompass-Paket: " + exported.zip().toAbsolutePath());
					CompassService.info(sender,
						"SHA-1: " + exported.sha1()
							+ ". ZIP hochladen und URL/SHA-1 in server.properties "
							+ "oder navigation-hud.resource-pack eintragen.");
				});
			} catch (Exception | LinkageError failure) {
				owner.plugin().getLogger().log(Level.SEVERE,
					"CoinOverlay-Kompass konnte nicht vorbereitet werden.", failure);
				main(() -> CompassService.error(sender, "Kompass-Aufbau fehlgeschlagen; Serverkonsole pruefen."));
			} finally {
				reloading.set(false);
			}
		});
	}

	private void main(Runnable action) {
		if (!available() || !owner.plugin().isEnabled()) {
			return;
		}
		try {
			// The scheduler refuses tasks from a disabled plugin with
			// IllegalPluginAccessException, so a shutdown between the check and this call is
			// ignored.
			Bukkit.getScheduler().runTask(owner.plugin(), () -> {
				if (available()) {
					action.run();
				}
			});
		} catch (IllegalPluginAccessException ignored) {
		}
	}

	@Override
	public void close() {
		closed = true;
		// current is cleared only if it still points here, so a newer display stays in charge of
		// the shared reload hooks.
		if (current == this) {
			current = null;
		}
		HandlerList.unregisterAll(this);
		if (rendererPlugin.isEnabled()) {
			Compass compass = renderer.getCompassManager().getCompass("themob_compass");
			Hud marker = renderer.getHudManager().getHud(MARKER);
			// Undoing the changes touches the players' HUD maps only while BetterHud is still
			// enabled. The tracking sets are cleared either way.
			for (HudPlayer target : renderer.getPlayerManager().getAllHudPlayer()) {
				RainbowCompass.restore(target.getHudObjects());
				if (compass != null && addedCompasses.contains(target.uuid())) {
					compass.remove(target);
				}
				if (marker != null && addedMarkers.contains(target.uuid())) {
					marker.remove(target);
				}
				HudComponentSupplier<?> previous = previousDefaults.get(target.uuid());
				if (previous != null) {
					// putIfAbsent keeps any compass that BetterHud has already re-added under the
					// same identifier.
					target.getHudObjects().putIfAbsent(previous.parent().identifier(), previous);
				}
			}
		}
		addedCompasses.clear();
		addedMarkers.clear();
		previousDefaults.clear();
	}
}

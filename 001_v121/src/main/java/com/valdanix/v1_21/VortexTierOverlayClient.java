/*
 * Fabric client entry point that builds one shared config, overlay state, tier cache, API client
 * and request coordinator when the class loads, and wires them together. On each end-of-tick it
 * handles the toggle, settings and refresh keys, then rebuilds the list of usernames to track and
 * hands it to the coordinator. The coordinator fills the cache. `decorateNametag` only reads the
 * cache, so a nametag is decorated only after a fetch has stored fresh data.
 * `VortexKeybinds.register` must run before ticks do any work, because the tick handler returns
 * early while the toggle key is unset.
 */
package com.valdanix.v1_21;

import com.valdanix.v1_21.client.NametagFormatter;
import com.valdanix.v1_21.client.VortexKeybinds;
import com.valdanix.v1_21.client.VortexOverlayOverlayState;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.RequestCoordinator;
import com.valdanix.v1_21.logic.TierCache;
import com.valdanix.v1_21.network.VortexApiClient;
import com.valdanix.v1_21.ui.SimpleConfigScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_742;

public class VortexTierOverlayClient implements ClientModInitializer {
	public static final String VORTEX_BULK_TOKEN = VortexApiTokenLoader.loadTokenOrEmpty();
	private static final VortexOverlayConfig CONFIG = VortexOverlayConfig.load();
	private static final VortexOverlayOverlayState STATE = new VortexOverlayOverlayState(CONFIG);
	private static final TierCache CACHE = new TierCache(1000, 0L);
	private static final VortexApiClient API_CLIENT = new VortexApiClient();
	/**
	 * A supplier is passed instead of the current value, so the coordinator can read the interval
	 * setting later rather than keeping a copy.
	 */
	private static final RequestCoordinator COORDINATOR = new RequestCoordinator(API_CLIENT, CACHE, () -> CONFIG.requestIntervalSeconds);
	/**
	 * Wall-clock millis of the last full refresh; 0 means none yet in this world, which makes an
	 * automatic refresh due at once.
	 */
	private static long lastAutomaticRefreshAt;
	/**
	 * Compared by identity to the client's current world, so a new world object starts a new
	 * session.
	 */
	private static Object trackedWorld;
	/**
	 * Lowercased usernames already seen in the current world, used to spot newcomers; cleared on
	 * world change.
	 */
	private static final Set<String> announcedPlayers = new HashSet<>();

	public static class_437 createConfigScreen(class_437 parent) {
		return new SimpleConfigScreen(parent, STATE, COORDINATOR, API_CLIENT);
	}

	public static class_2561 decorateNametag(class_742 player, class_2561 vanillaName) {
		if (!STATE.isOverlayEnabled() || player == null) {
			return vanillaName;
		}

		// Delegates by the player's profile name so both overloads share one cache lookup.
		return decorateNametag(player.method_7334().name(), vanillaName);
	}

	public static class_2561 decorateNametag(String username, class_2561 vanillaName) {
		if (!STATE.isOverlayEnabled() || username == null || username.isBlank()) {
			return vanillaName;
		}

		// Only fresh cache entries count; a missing or stale entry leaves the name undecorated,
		// and no request is started from here.
		TierCache.CachedPlayerData data = CACHE.getIfFresh(username, System.currentTimeMillis());
		if (data == null) {
			return vanillaName;
		}

		return NametagFormatter.format(vanillaName, data, CONFIG);
	}

	@Override
	public void onInitializeClient() {
		boolean tokenAvailable = VORTEX_BULK_TOKEN != null && !VORTEX_BULK_TOKEN.isEmpty();
		VortexKeybinds.register(CONFIG, STATE);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (client == null) {
				return;
			}

			if (client.field_1724 == null) {
				return;
			}

			class_304 kb = STATE.getToggleKey();
			if (kb == null) {
				return;
			}

			// Process toggle overlay
			while (kb.method_1436()) {
				STATE.toggleOverlay();
				String status = STATE.isOverlayEnabled() ? "enabled" : "disabled";
				client.field_1724.method_7353(class_2561.method_43470("[Vortex] Overlay " + status), false);
			}

			// Process open config (with screen access)
			kb = STATE.getConfigKey();
			while (kb != null && kb.method_1436()) {
				// The screen that was open becomes the parent of the config screen.
				client.method_1507(createConfigScreen(client.field_1755));
			}

			// The ordinary tracking update runs every tick; a refresh-key press below runs it a
			// second time with forcing on.
			updateTrackedPlayers(client);

			// Process refresh tiers
			kb = STATE.getRefreshKey();
			while (kb != null && kb.method_1436()) {
				updateTrackedPlayers(client, true);
				lastAutomaticRefreshAt = System.currentTimeMillis();
				client.field_1724.method_7353(class_2561.method_43470("[Vortex] Refreshing visible player tiers."), false);
			}

		});
	}

	private static void updateTrackedPlayers(class_310 client) {
		updateTrackedPlayers(client, false);
	}

	private static void updateTrackedPlayers(class_310 client, boolean forceRefresh) {
		// With the overlay off, no world or player, or an ignored server address, an empty list is
		// reconciled so the coordinator stops tracking everyone.
		if (!STATE.isOverlayEnabled() || client.field_1724 == null || client.field_1687 == null
			|| (client.method_1558() != null && CONFIG.isServerIgnored(client.method_1558().field_3761))) {
			COORDINATOR.reconcileTrackedPlayers(List.of());
			return;
		}

		boolean newWorldSession = trackedWorld != client.field_1687;
		if (newWorldSession) {
			trackedWorld = client.field_1687;
			announcedPlayers.clear();
			// Resetting the timer restarts the automatic refresh period from this world's first
			// forced refresh.
			lastAutomaticRefreshAt = 0L;
		}

		List<String> usernames = new ArrayList<>();

		// A detection range of 0 means every entry in the connection's player list, regardless of
		// distance; otherwise only loaded players within range are used.
		if (CONFIG.detectionRange == 0 && client.method_1562() != null) {
			for (class_640 entry : client.method_1562().method_2880()) {
				String username = entry.method_2966().name();
				if (!CONFIG.isPlayerIgnored(username)) {
					usernames.add(username);
				}
			}
		} else {
			// The range is squared to match the squared distance it is compared with, e.g. a range
			// of 32 gives 1024.
			double rangeSquared = (double) CONFIG.detectionRange * CONFIG.detectionRange;
			for (class_1657 entity : client.field_1687.method_18456()) {
				// Skips the local player, entities that are not of the expected player type, and
				// those for which `method_5767` is true.
				if (entity == client.field_1724 || !(entity instanceof class_742 player) || player.method_5767()) {
					continue;
				}

				String username = player.method_7334().name();
				if (!CONFIG.isPlayerIgnored(username) && client.field_1724.method_5858(entity) <= rangeSquared) {
					usernames.add(username);
				}
			}
		}

		Set<String> newlyAnnounced = new HashSet<>();
		for (String username : usernames) {
			// Keys are lowercased with `Locale.ROOT` so case variants count once, while
			// `newlyAnnounced` keeps the spelling used for requests.
			String key = username.toLowerCase(Locale.ROOT);
			if (announcedPlayers.add(key)) {
				newlyAnnounced.add(username);
			}
		}
		COORDINATOR.reconcileTrackedPlayers(usernames);

		long now = System.currentTimeMillis();
		// Minutes become milliseconds, e.g. 5 gives 300000; 0 or a negative value turns automatic
		// refresh off.
		long refreshPeriod = (long) CONFIG.autoRefreshMinutes * 60_000L;
		boolean automaticRefreshDue = refreshPeriod > 0
			&& (lastAutomaticRefreshAt == 0L || now - lastAutomaticRefreshAt >= refreshPeriod);
		// Forced, new-world or due refreshes cover every username; otherwise only newcomers get an
		// immediate request, and if there are none the coordinator's ordinary refresh is used.
		if (forceRefresh || newWorldSession || automaticRefreshDue) {
			COORDINATOR.forceRefresh(usernames);
			lastAutomaticRefreshAt = now;
		} else if (!newlyAnnounced.isEmpty()) {
			COORDINATOR.refreshImmediately(newlyAnnounced);
		} else {
			COORDINATOR.refresh(usernames);
		}
	}
}

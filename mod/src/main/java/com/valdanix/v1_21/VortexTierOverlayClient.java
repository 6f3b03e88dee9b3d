/*
 * Sets up the client side: static fields build one shared config, overlay state, tier cache, API
 * client and request coordinator, and onInitializeClient wires keybinds, connection events and a
 * tick callback around them. After a join, a 20-tick delay runs before the first player-list scan.
 * Later scans run on every 20th value of the player's tick counter, and names not seen before go
 * to the coordinator as one bulk fetch. decorateNametag only reads fresh cache entries and never
 * starts a fetch itself.
 */
package com.valdanix.v1_21;

import com.valdanix.v1_21.client.NametagFormatter;
import com.valdanix.v1_21.client.VortexKeybinds;
import com.valdanix.v1_21.client.VortexOverlayOverlayState;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.RequestCoordinator;
import com.valdanix.v1_21.logic.TierCache;
import com.valdanix.v1_21.network.VortexApiClient;
import com.valdanix.v1_21.ui.VortexMainScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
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
     * The interval is passed as a lambda, so the coordinator reads the current config field
     * whenever it calls it rather than a value fixed at startup; CONFIG is ready here because
     * static fields initialize top to bottom.
     */
    private static final RequestCoordinator COORDINATOR = new RequestCoordinator(API_CLIENT, CACHE, () -> CONFIG.requestIntervalSeconds);
    /**
     * Holds lower-cased names already handed to the coordinator since the last join, disconnect or
     * cache clear; add returning true is what marks a name as new.
     */
    private static final Set<String> knownServerPlayers = ConcurrentHashMap.newKeySet();
    // Ticks to wait after joining before the first player-list scan
    private static int joinCheckCooldown = 0;

    public static VortexOverlayConfig getConfig() { return CONFIG; }
    public static VortexOverlayOverlayState getState() { return STATE; }
    public static TierCache getCache() { return CACHE; }
    public static VortexApiClient getApiClient() { return API_CLIENT; }
    public static RequestCoordinator getCoordinator() { return COORDINATOR; }
    /**
     * Both the runtime toggle and the config flag must be on.
     */
    public static boolean isOverlayActive() { return STATE.isOverlayEnabled() && CONFIG.enableOverlay; }

    public static class_437 createConfigScreen(class_437 parent) {
        return new VortexMainScreen(parent);
    }

    /**
     * The known set is emptied before the rescan; otherwise every listed player would count as
     * known and nothing would be refetched.
     */
    public static void clearCache() {
        COORDINATOR.clearAll();
        knownServerPlayers.clear();
        checkAndFetchNewPlayers(class_310.method_1551());
    }

    public static class_2561 decorateNametag(class_742 player, class_2561 vanillaName) {
        if (!isOverlayActive() || player == null) return vanillaName;
        return decorateNametag(player.method_7334().getName(), vanillaName);
    }

    public static class_2561 decorateNametag(String username, class_2561 vanillaName) {
        if (!isOverlayActive() || username == null || username.isBlank()) return vanillaName;
        // A missing or stale entry leaves the vanilla name as it is; fetching happens only through
        // the tick scans.
        TierCache.CachedPlayerData data = CACHE.getIfFresh(username, System.currentTimeMillis());
        return data == null ? vanillaName : NametagFormatter.format(vanillaName, data, CONFIG);
    }

    @Override
    public void onInitializeClient() {
        // Registering first hands the key bindings to STATE before any tick callback reads them.
        VortexKeybinds.register(CONFIG, STATE);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            knownServerPlayers.clear();
            joinCheckCooldown = 20;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            knownServerPlayers.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client == null || client.field_1724 == null) return;

            class_304 kb = STATE.getToggleKey();
            if (kb != null) {
                // The loop toggles once for each press method_1436 reports. The message reads
                // isOverlayActive after the toggle, so with enableOverlay off in config it says
                // Disabled even when the toggle has just turned on.
                while (kb.method_1436()) {
                    STATE.toggleOverlay();
                    client.field_1724.method_7353(class_2561.method_43470("[Vortex] Overlay " + (isOverlayActive() ? "§aEnabled" : "§cDisabled")), false);
                }
            }

            class_304 configKey = STATE.getConfigKey();
            while (configKey != null && configKey.method_1436()) {
                client.method_1507(createConfigScreen(client.field_1755));
            }

            // Key handling sits above this check so the toggle still works while the overlay is
            // off or no world is loaded.
            if (!isOverlayActive() || client.field_1687 == null) return;

            if (client.method_1558() != null && CONFIG.isServerIgnored(client.method_1558().field_3761)) {
                return;
            }

            // After a join the counter runs down from 20. The tick that reaches 0 does the first
            // scan, and no periodic scan runs before then.
            if (joinCheckCooldown > 0) {
                joinCheckCooldown--;
                if (joinCheckCooldown == 0) {
                    checkAndFetchNewPlayers(client);
                }
                return;
            }

            // A scan runs on one tick in every 20 of this counter, for example at 40, 60 and 80.
            if (client.field_1724.field_6012 % 20 == 0) {
                checkAndFetchNewPlayers(client);
            }
        });
    }

    private static void checkAndFetchNewPlayers(class_310 client) {
        if (client == null || client.method_1562() == null) return;
        
        List<String> newPlayersToFetch = new ArrayList<>();
        for (class_640 entry : client.method_1562().method_2880()) {
            if (entry == null || entry.method_2966() == null) continue;
            String name = entry.method_2966().getName();
            // Ignored names are never added to the known set, so a player later removed from the
            // ignore list is fetched on a following scan.
            if (name == null || name.isBlank() || CONFIG.isPlayerIgnored(name)) continue;
            
            // Keys are lower-cased so "Steve" and "steve" count once, while the name as listed is
            // what gets fetched.
            String key = name.toLowerCase(Locale.ROOT);
            if (knownServerPlayers.add(key)) {
                newPlayersToFetch.add(name);
            }
        }

        if (!newPlayersToFetch.isEmpty()) {
            COORDINATOR.fetchPlayersBulk(newPlayersToFetch);
        }
    }
}

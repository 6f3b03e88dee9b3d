/*
 * Batches player tier lookups so that a name is never requested while an earlier request for it is
 * pending, and is not requested again once cached. fetchPlayersBulk filters names against the
 * shared TierCache and a concurrent set of in-flight normalized keys, then sends one bulk request.
 * On completion it caches the returned records, plus unranked placeholders for requested names the
 * response left out. Every outcome removes the names from the in-flight set. That set is
 * concurrent because completions can run on another thread while new calls arrive.
 */
package com.valdanix.v1_21.logic;

import com.valdanix.v1_21.network.VortexApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;

public final class RequestCoordinator {

    private final VortexApiClient apiClient;
    private final TierCache cache;

    // In-flight tracking to avoid duplicating requests
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();

    public RequestCoordinator(VortexApiClient apiClient, TierCache cache, IntSupplier requestIntervalSeconds) {
        this.apiClient = apiClient;
        this.cache = cache;
    }

    public TierCache getCache() {
        return cache;
    }

    public int getInFlightCount() {
        return inFlight.size();
    }

    public void clearAll() {
        // Clearing both sets makes the next fetch request every visible player again.
        cache.clear();
        inFlight.clear();
    }

    public void fetchPlayersBulk(Collection<String> usernames) {
        if (usernames == null || usernames.isEmpty()) return;

        List<String> unknown = new ArrayList<>();
        for (String u : usernames) {
            if (u == null || u.isBlank()) continue;
            String key = normalize(u);
            if (!cache.contains(key) && !inFlight.contains(key)) {
                unknown.add(u);
                // Keys are marked before the request is sent, so overlapping calls skip them. This
                // check also removes duplicates that differ only in case.
                inFlight.add(key);
            }
        }

        if (unknown.isEmpty()) return;

        // The HashSet does not keep the caller's order.
        List<String> usersToRequest = new ArrayList<>(new HashSet<>(unknown)); // dedupe

        apiClient.fetchPlayersBulk(usersToRequest).thenAccept(list -> {
            try {
                Set<String> returnedNames = new HashSet<>();
                if (list != null) {
                    for (TierCache.CachedPlayerData d : list) {
                        if (d == null) continue;
                        // Each record is cached under the username returned in the response, which
                        // is normalized by TierCache.
                        cache.put(d.username, d);
                        returnedNames.add(normalize(d.username));
                    }
                }

                // Unranked fallback for missing
                for (String u : usersToRequest) {
                    String key = normalize(u);
                    if (!returnedNames.contains(key)) {
                        // The placeholder makes the name count as cached, so it is not fetched
                        // again until the cache is cleared or pruned.
                        cache.put(u, TierCache.CachedPlayerData.unranked(u));
                    }
                }
            } finally {
                // The finally block releases the in-flight keys even if caching throws.
                for (String u : usersToRequest) inFlight.remove(normalize(u));
            }
        }).exceptionally(ex -> {
            // On failure nothing is cached, so these names become eligible again on the next call.
            for (String u : usersToRequest) inFlight.remove(normalize(u));
            return null;
        });
    }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }
}

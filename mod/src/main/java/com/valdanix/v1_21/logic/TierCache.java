/*
 * Stores per-player tier records keyed by trimmed lower-case username, and every public method
 * that touches the map is synchronized. CachedPlayerData is an immutable snapshot built from an
 * API result or as an unranked placeholder. Its constructor turns missing text into "N/A" or empty
 * strings and copies the maps. tierFor and retiredFor answer per-gamemode questions and share a
 * netherite alias fallback. formattedTierFor combines them into an upper-case label, prefixed with
 * R for retired results. retainOnly prunes the cache to a given set of names.
 */
package com.valdanix.v1_21.logic;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TierCache {

    public static final class CachedPlayerData {
        public final String username;
        public final String uuid;

        /** Primary tier for currently selected gamemode (e.g. "HT1", "LT3"). */
        public final String tier;
        /**
         * Keys need to be lower-case for lookups to work, because tierFor and retiredFor look up
         * the lower-cased gamemode.
         */
        public final Map<String, String> tiers;
        public final Map<String, Boolean> retiredModes;
        public final String region;
        public final Integer overallRank;
        public final Integer points;
        public final String title;

        /** Whether currently selected gamemode result is retired. */
        public final boolean retired;

        /** System.currentTimeMillis() when cached. */
        public final long cachedAtMillis;

        public CachedPlayerData(String username, String uuid, String tier, Map<String, String> tiers, Map<String, Boolean> retiredModes, String region, Integer overallRank, Integer points, String title, boolean retired, long cachedAtMillis) {
            this.username = username;
            this.uuid = uuid;
            this.tier = (tier == null || tier.isBlank()) ? "N/A" : tier.trim();
            // Map.copyOf gives unmodifiable copies and throws on null keys or values.
            this.tiers = tiers == null ? Map.of() : Map.copyOf(tiers);
            this.retiredModes = retiredModes == null ? Map.of() : Map.copyOf(retiredModes);
            this.region = region == null ? "" : region.trim();
            this.overallRank = overallRank;
            this.points = points;
            this.title = title == null ? "" : title.trim();
            this.retired = retired;
            this.cachedAtMillis = cachedAtMillis;
        }

        public static CachedPlayerData unranked(String username) {
            // Stands in for players the API did not return, and isRanked reports false for it.
            return new CachedPlayerData(username, null, "N/A", Map.of(), Map.of(), "", null, null, "", false, System.currentTimeMillis());
        }

        public boolean isRanked() {
            // A record counts as ranked if it has positive points, any overall rank, a real
            // primary tier, or any real per-mode tier. "N/A", "-" and blank values are not real
            // tiers.
            if (points != null && points > 0) return true;
            if (overallRank != null) return true;
            // tier is never null here because the constructor replaces null with "N/A".
            if (!"N/A".equalsIgnoreCase(tier) && !"-".equals(tier) && !tier.isBlank()) return true;
            return !tiers.isEmpty() && tiers.values().stream()
                    .anyMatch(t -> t != null && !"N/A".equalsIgnoreCase(t.trim()) && !"-".equals(t.trim()) && !t.isBlank());
        }

        public String tierFor(String gamemode) {
            if (gamemode != null) {
                String key = gamemode.toLowerCase(Locale.ROOT).trim();
                String selected = tiers.get(key);
                if (selected != null && !selected.isBlank() && !"-".equals(selected.trim()) && !"N/A".equalsIgnoreCase(selected.trim())) {
                    return selected.trim();
                }
                // Fallbacks for NethOP aliases
                if (key.equals("nethop") || key.equals("nethpot") || key.equals("netherite op") || key.equals("neth")) {
                    for (String alias : new String[]{"nethpot", "nethop", "netherite op", "neth"}) {
                        String match = tiers.get(alias);
                        if (match != null && !match.isBlank() && !"-".equals(match.trim()) && !"N/A".equalsIgnoreCase(match.trim())) {
                            return match.trim();
                        }
                    }
                }
            }
            return "N/A";
        }

        public boolean retiredFor(String gamemode) {
            // The record-wide retired flag wins over any per-mode entry.
            if (retired) return true;
            if (gamemode != null) {
                String key = gamemode.toLowerCase(Locale.ROOT).trim();
                if (Boolean.TRUE.equals(retiredModes.get(key))) return true;
                if (key.equals("nethop") || key.equals("nethpot") || key.equals("netherite op") || key.equals("neth")) {
                    for (String alias : new String[]{"nethpot", "nethop", "netherite op", "neth"}) {
                        if (Boolean.TRUE.equals(retiredModes.get(alias))) return true;
                    }
                }
            }
            return false;
        }

        public String formattedTierFor(String gamemode) {
            String rawTier = tierFor(gamemode);
            if (rawTier == null || rawTier.isBlank() || "-".equals(rawTier.trim()) || "N/A".equalsIgnoreCase(rawTier.trim())) {
                return "N/A";
            }

            boolean isRetired = retiredFor(gamemode);
            // For example, a retired "ht3" becomes "RHT3". A tier that already starts with R gets
            // no second R.
            if (isRetired && !rawTier.toUpperCase(Locale.ROOT).startsWith("R")) {
                return "R" + rawTier.toUpperCase(Locale.ROOT);
            }
            return rawTier.toUpperCase(Locale.ROOT);
        }
    }


    // Thread-safe cache with unlimited entries and no expiry.
    private final LinkedHashMap<String, CachedPlayerData> map =
            new LinkedHashMap<>();

    public TierCache(int maxEntries, long ttlMillis) {
        // Parameters are unused: entries never expire and the size is unbounded
    }

    /**
     * Returns the entry stored under the normalized name, or null when there is none.
     */
    public synchronized CachedPlayerData getIfFresh(String username, long now) {
        return map.get(normalize(username));
    }

    public synchronized boolean contains(String username) {
        return map.containsKey(normalize(username));
    }

    public synchronized void put(String username, CachedPlayerData data) {
        // Null names or data are ignored. A later put for the same normalized name replaces the
        // earlier entry.
        if (username == null || data == null) return;
        map.put(normalize(username), data);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized void retainOnly(Collection<String> usernames) {
        HashSet<String> active = new HashSet<>();
        if (usernames != null) {
            for (String username : usernames) {
                active.add(normalize(username));
            }
        }
        // For example, the names ["Steve "] keep only the "steve" entry. A null collection empties
        // the cache.
        map.keySet().removeIf(name -> !active.contains(name));
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps the keys stable whatever the default locale is.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}

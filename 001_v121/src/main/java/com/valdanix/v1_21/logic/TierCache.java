/*
 * Stores the latest parsed profile for each player in an insertion-ordered map keyed by the
 * trimmed name, lowercased with Locale.ROOT. Every public method is synchronized on the instance,
 * so the coordinator and lookup callbacks on other threads can share it. Entries are replaced by
 * put, dropped by clear or retainOnly, and read back by name.
 */
package com.valdanix.v1_21.logic;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TierCache {
	/**
	 * Immutable snapshot of one lookup: the constructor turns a null tier into "-", null maps into
	 * empty copies and a null region into "", so readers need no null checks on those.
	 */
	public static final class CachedPlayerData {
		public final String username;
		public final String uuid;
		public final String tier;
		public final Map<String, String> tiers;
		public final Map<String, Boolean> retiredModes;
		public final String region;
		public final Integer overallRank;
		public final boolean retired;
		public final long cachedAtMillis;

		public CachedPlayerData(String username, String uuid, String tier, Map<String, String> tiers, Map<String, Boolean> retiredModes, String region, Integer overallRank, boolean retired, long cachedAtMillis) {
			this.username = username;
			this.uuid = uuid;
			this.tier = tier == null ? "-" : tier;
			this.tiers = tiers == null ? Map.of() : Map.copyOf(tiers);
			this.retiredModes = retiredModes == null ? Map.of() : Map.copyOf(retiredModes);
			this.region = region == null ? "" : region; this.overallRank = overallRank; this.retired = retired;
			this.cachedAtMillis = cachedAtMillis;
		}

		/**
		 * A non-blank per-mode tier wins over the headline tier; with tiers {sword=HT3} and tier
		 * LT2, "SWORD" gives HT3 and "axe" gives LT2.
		 */
		public String tierFor(String gamemode) {
			if (gamemode != null) {
				String selected = tiers.get(gamemode.toLowerCase(Locale.ROOT));
				if (selected != null && !selected.isBlank()) return selected;
			}
			return tier;
		}

		public boolean retiredFor(String gamemode) {
			// The overall retired flag applies to every mode; otherwise only a mode mapped to true
			// counts.
			return retired || (gamemode != null && Boolean.TRUE.equals(retiredModes.get(gamemode.toLowerCase(Locale.ROOT))));
		}
	}

	private final LinkedHashMap<String, CachedPlayerData> map = new LinkedHashMap<>();

	public TierCache(int maxEntries, long ttlMillis) { }

	public synchronized CachedPlayerData getIfFresh(String username, long now) {
		return map.get(normalize(username));
	}

	public synchronized void put(String username, CachedPlayerData data) {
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
			for (String username : usernames) active.add(normalize(username));
		}
		// Removing through keySet edits the map in place, dropping every player not in the given
		// names.
		map.keySet().removeIf(name -> !active.contains(name));
	}

	private static String normalize(String value) {
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
	}
}

/*
 * Decides which nearby usernames need a tier lookup, starts it through VortexApiClient and stores
 * the replies in TierCache. Plain refresh is throttled by a shared timestamp so at most one batch
 * starts per configured interval, while refreshImmediately and forceRefresh skip that wait. The
 * inFlight set of trimmed, lowercased names keeps a name from being requested twice while its
 * lookup is pending. The completion handlers remove the names they started, and
 * reconcileTrackedPlayers drops markers for players no longer tracked.
 */
package com.valdanix.v1_21.logic;

import com.valdanix.v1_21.network.VortexApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntSupplier;

public final class RequestCoordinator {
	private final VortexApiClient apiClient;
	private final TierCache cache;
	/**
	 * Read on every refresh, so a changed setting applies at once; values below 2 count as 2.
	 */
	private final IntSupplier requestIntervalSeconds;
	/**
	 * Concurrent set because lookup callbacks, which may run on the client's worker threads,
	 * remove entries while refresh adds them.
	 */
	private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
	private final AtomicLong lastRequestAt = new AtomicLong(0);

	public RequestCoordinator(VortexApiClient apiClient, TierCache cache, IntSupplier requestIntervalSeconds) {
		this.apiClient = apiClient;
		this.cache = cache;
		this.requestIntervalSeconds = requestIntervalSeconds;
	}

	public TierCache getCache() {
		return cache;
	}

	public int getInFlightCount() {
		return inFlight.size();
	}

	/**
	 * Keeps only markers whose trimmed, lowercased form appears in the given names; a null
	 * collection clears them all.
	 */
	public void reconcileTrackedPlayers(Collection<String> usernames) {
		Set<String> active = new HashSet<>();
		if (usernames != null) {
			for (String username : usernames) {
				active.add(normalize(username));
			}
		}
		inFlight.removeIf(name -> !active.contains(name));
	}

	/**
	 * Clearing the cache, the pending set and the timestamp first makes every given name count as
	 * unknown in the immediate refresh that follows.
	 */
	public void forceRefresh(Collection<String> usernames) {
		cache.clear();
		inFlight.clear();
		lastRequestAt.set(0);
		refreshImmediately(usernames);
	}

	public void refresh(Collection<String> nearbyUsernames) {
		refresh(nearbyUsernames, false);
	}

	public void refreshImmediately(Collection<String> nearbyUsernames) {
		refresh(nearbyUsernames, true);
	}

	private void refresh(Collection<String> nearbyUsernames, boolean bypassThrottle) {
		if (nearbyUsernames == null || nearbyUsernames.isEmpty()) return;

		final long now = System.currentTimeMillis();
		final long last = lastRequestAt.get();
		// With an interval of 3 the window is 3000 ms, so a call 2500 ms after the last batch
		// returns without doing anything.
		if (!bypassThrottle && now - last < Math.max(2, requestIntervalSeconds.getAsInt()) * 1000L) return;

		if (bypassThrottle) {
			lastRequestAt.set(now);
		} else if (!lastRequestAt.compareAndSet(last, now)) {
			return;
		}

		final long freshNow = System.currentTimeMillis();

		List<String> unknown = new ArrayList<>();
		for (String u : nearbyUsernames) {
			if (u == null) continue;

			TierCache.CachedPlayerData cached = cache.getIfFresh(u, freshNow);
			if (cached != null) continue;

			String key = normalize(u);
			if (key.isEmpty()) continue;
			if (inFlight.contains(key)) continue;

			unknown.add(u);
		}

		if (unknown.isEmpty()) return;

		// If too many unknown and bulk is available, prefer bulk; otherwise cap individual requests.
		if (unknown.size() > 5 && !apiClient.canUseBulk()) {
			// Without bulk, only the first five unknown names are requested this round; the rest
			// get their turn on later refreshes.
			unknown = new ArrayList<>(unknown.subList(0, 5));
		}

		// Names are marked pending before any request starts, so a concurrent refresh does not
		// request them again.
		for (String u : unknown) {
			inFlight.add(normalize(u));
		}

		// Bulk is used only for more than five names; five or fewer go out as single requests even
		// when bulk is available.
		if (unknown.size() > 5 && apiClient.canUseBulk()) {
			refreshBulk(unknown);
			return;
		}

		refreshIndividual(unknown);
	}

	private void refreshIndividual(List<String> unknown) {
		List<CompletableFuture<?>> futures = new ArrayList<>();
		for (String u : unknown) {
			final String key = normalize(u);
			// The finally clears the pending marker even if put throws, and a null result leaves
			// the cache untouched, so that name is asked for again on a later refresh.
			futures.add(apiClient.fetchPlayer(u).thenAccept(data -> {
				try {
					if (data != null) {
						cache.put(key, data);
					}
				} finally {
					inFlight.remove(key);
				}
			}));
		}

		CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
				.exceptionally(ex -> null);
	}

	private void refreshBulk(List<String> unknown) {
		// The HashSet drops duplicate entries before the request, and their order is lost.
		List<String> users = new ArrayList<>(new HashSet<>(unknown));

		apiClient.fetchPlayersBulk(users).thenAccept(list -> {
			try {
				if (list != null) {
					for (TierCache.CachedPlayerData d : list) {
						if (d == null) continue;
						cache.put(d.username, d);
						inFlight.remove(normalize(d.username));
					}
				}
				// Ensure any remaining inFlight keys for requested users are cleared
				for (String u : users) {
					inFlight.remove(normalize(u));
				}
			} catch (Exception ignored) {
				for (String u : users) {
					inFlight.remove(normalize(u));
				}
			}
		}).exceptionally(ex -> {
			// If the request future fails, the names from the original list are released so they
			// can be retried.
			for (String u : unknown) {
				inFlight.remove(normalize(u));
			}
			return null;
		});
	}

	private static String normalize(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}
}

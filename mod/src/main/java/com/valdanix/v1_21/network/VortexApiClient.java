/*
 * Fetches player tier profiles over HTTP and turns the JSON replies into CachedPlayerData.
 * fetchPlayer sends one GET per name, and fetchPlayersBulk sends a single POST carrying a bearer
 * token. Both run the blocking send on a two-thread daemon pool, and their futures complete with
 * null or an empty list instead of failing on HTTP or parse errors. parseProfile accepts several
 * key spellings and layouts, and lastError and lastRequestAt record the latest outcome for
 * display.
 */
package com.valdanix.v1_21.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdanix.v1_21.VortexTierOverlayClient;
import com.valdanix.v1_21.logic.TierCache.CachedPlayerData;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VortexApiClient {
	/**
	 * Scheme, host and port of the tier API; the system property vortex.apiOrigin points it
	 * elsewhere.
	 */
	public static final String API_ORIGIN = System.getProperty("vortex.apiOrigin", "https://api.example");
	/**
	 * Prefix for the single-player lookup; the bulk path is built from API_ORIGIN directly.
	 */
	public static final String BASE_URL = API_ORIGIN + "/functions/v1/api/v1";

	/**
	 * The 5-second limit covers connecting only; each request sets its own overall timeout, 8
	 * seconds for single lookups and 10 for bulk.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(5))
			.build();

	/**
	 * Daemon threads do not keep the JVM alive on exit, and two threads allow at most two blocking
	 * requests at a time.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "vortex-tier-api");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Volatile because worker threads write it while other threads read it; it holds a readable
	 * status, starting with this message before any lookup.
	 */
	private volatile String lastError = "Waiting for nearby players";
	private volatile long lastRequestAt;

	public String getLastError() {
		return lastError;
	}

	public long getLastRequestAt() {
		return lastRequestAt;
	}

	/**
	 * True only when VortexTierOverlayClient.VORTEX_BULK_TOKEN is non-null and not blank; the
	 * coordinator checks this to choose the request path.
	 */
	public boolean canUseBulk() {
		return VortexTierOverlayClient.VORTEX_BULK_TOKEN != null && !VortexTierOverlayClient.VORTEX_BULK_TOKEN.isBlank();
	}

	public CompletableFuture<CachedPlayerData> fetchPlayer(String username) {
		// The name is only trimmed, not lowercased; a blank name gives a completed null future and
		// no request.
		String clean = normalize(username);
		if (clean.isEmpty()) return CompletableFuture.completedFuture(null);
		// URL-encoding keeps characters such as spaces valid in the path segment.
		HttpRequest request = HttpRequest.newBuilder(URI.create(BASE_URL + "/player/" + URLEncoder.encode(clean, StandardCharsets.UTF_8)))
				.timeout(Duration.ofSeconds(8))
				.GET()
				.build();
		return CompletableFuture.supplyAsync(() -> requestOne(request, clean), executor);
	}

	public CompletableFuture<List<CachedPlayerData>> fetchPlayersBulk(List<String> usernames) {
		String token = VortexTierOverlayClient.VORTEX_BULK_TOKEN;
		// Without a token the future completes with an empty list, and the coordinator's handler
		// then releases the pending names.
		if (token == null || token.isBlank()) {
			lastError = "Bulk lookup unavailable: no build token";
			return CompletableFuture.completedFuture(List.of());
		}
		JsonArray names = new JsonArray();
		// Names are trimmed, blanks are dropped and exact duplicates removed before the body
		// {"usernames": [...]} is built.
		usernames.stream().map(VortexApiClient::normalize).filter(s -> !s.isEmpty()).distinct().forEach(names::add);
		JsonObject payload = new JsonObject();
		payload.add("usernames", names);
		HttpRequest request = HttpRequest.newBuilder(URI.create(API_ORIGIN + "/functions/v1/api/internal/players/bulk"))
				.timeout(Duration.ofSeconds(10))
				.header("Content-Type", "application/json")
				.header("Authorization", "Bearer " + token)
				.POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
				.build();
		return CompletableFuture.supplyAsync(() -> requestBulk(request), executor);
	}

	private CachedPlayerData requestOne(HttpRequest request, String username) {
		try {
			lastRequestAt = System.currentTimeMillis();
			HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// Any status outside 200 to 299 is recorded and yields null; for example 404 / 100 =
			// 4.
			if (response.statusCode() / 100 != 2) {
				lastError = "Player lookup HTTP " + response.statusCode();
				return null;
			}
			CachedPlayerData data = parseProfile(JsonParser.parseString(response.body()), username);
			// A reply with neither a tier nor a rank counts as a miss.
			lastError = data == null ? "Player data contained no tier or rank" : "Online";
			return data;
		} catch (Exception exception) {
			lastError = "Lookup failed: " + exception.getClass().getSimpleName();
			return null;
		}
	}

	private List<CachedPlayerData> requestBulk(HttpRequest request) {
		try {
			lastRequestAt = System.currentTimeMillis();
			HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if (response.statusCode() / 100 != 2) {
				lastError = "Bulk lookup HTTP " + response.statusCode();
				return List.of();
			}
			JsonElement root = JsonParser.parseString(response.body());
			// The reply may be a bare array or an object holding it under players, data or
			// results, tried in that order; a root that is neither object nor array throws and
			// lands in the catch.
			JsonArray values = root.isJsonArray() ? root.getAsJsonArray() : findArray(root.getAsJsonObject(), "players", "data", "results");
			// When no key matches, the result is empty and lastError is left unchanged.
			if (values == null) return List.of();
			List<CachedPlayerData> output = new ArrayList<>();
			for (JsonElement value : values) {
				// An empty fallback name means entries without a username field are skipped.
				CachedPlayerData data = parseProfile(value, "");
				if (data != null) output.add(data);
			}
			lastError = "Online";
			return output;
		} catch (Exception exception) {
			lastError = "Bulk lookup failed: " + exception.getClass().getSimpleName();
			return List.of();
		}
	}

	private static CachedPlayerData parseProfile(JsonElement root, String fallbackName) {
		if (!root.isJsonObject()) return null;
		JsonObject object = root.getAsJsonObject();
		// Unwraps one level of "data", so both a wrapped and a flat profile parse.
		if (object.has("data") && object.get("data").isJsonObject()) object = object.getAsJsonObject("data");
		String username = string(object, "username", "name", "ign");
		if (username == null || username.isBlank()) username = fallbackName;
		if (username == null || username.isBlank()) return null;

		Map<String, String> tiers = new LinkedHashMap<>();
		collectTiers(object, tiers, 0);
		Map<String, Boolean> retiredModes = retiredModes(object);
		String tier = string(object, "tier", "currentTier", "rankTier");
		// The headline tier falls back to the first tier collected; the LinkedHashMap keeps JSON
		// order.
		if ((tier == null || tier.isBlank()) && !tiers.isEmpty()) tier = tiers.values().iterator().next();
		Integer rank = number(object, "overallRank", "overall_rank", "rank", "leaderboardRank");
		if ((tier == null || tier.isBlank()) && rank == null) return null;
		return new CachedPlayerData(username, string(object, "uuid", "id"), tier, tiers, retiredModes,
				string(object, "region", "serverRegion"), rank, number(object, "points"), string(object, "title"),
				primitiveBoolean(object, "retired", "isRetired"), System.currentTimeMillis());
	}

	/**
	 * Recurses up to depth 2: at the top level it enters every nested object, and below that only
	 * those keyed tiers or tierData in any case. Tier-like strings are stored under their
	 * lowercased key, so {"sword":"HT3","tiers":{"axe":"lt2"}} gives sword=HT3 and axe=lt2, and a
	 * later duplicate key overwrites an earlier one.
	 */
	private static void collectTiers(JsonObject object, Map<String, String> result, int depth) {
		if (depth > 2) return;
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			JsonElement value = entry.getValue();
			String key = entry.getKey().toLowerCase(Locale.ROOT);
			if (value.isJsonObject()) {
				if (key.equals("tiers") || key.equals("tierdata") || depth == 0)
					collectTiers(value.getAsJsonObject(), result, depth + 1);
			} else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && looksLikeTier(value.getAsString())) {
				result.put(key, value.getAsString());
			}
		}
	}

	private static boolean looksLikeTier(String value) {
		// After trimming, it matches HT or LT followed by 1 to 5 in any case, or a lone dash;
		// "ht3" matches and "HT6" does not.
		return value != null && value.trim().matches("(?i)(ht|lt)[1-5]|-");
	}

	private static JsonArray findArray(JsonObject object, String... keys) {
		for (String key : keys) if (object.has(key) && object.get(key).isJsonArray()) return object.getAsJsonArray(key);
		return null;
	}

	private static String string(JsonObject object, String... keys) {
		// The first key that holds a primitive wins; numbers and booleans come back as text.
		for (String key : keys) if (object.has(key) && object.get(key).isJsonPrimitive() && !object.get(key).isJsonNull()) return object.get(key).getAsString();
		return null;
	}

	private static Integer number(JsonObject object, String... keys) {
		for (String key : keys) try {
			// A value that cannot be read as an int, such as text, is skipped and the next key is
			// tried.
			if (object.has(key) && !object.get(key).isJsonNull()) return object.get(key).getAsInt();
		} catch (Exception ignored) { }
		return null;
	}

	private static Map<String, Boolean> retiredModes(JsonObject object) {
		Map<String, Boolean> values = new LinkedHashMap<>();
		// Per-mode flags are read only when "retired" is an object; a plain boolean there is read
		// by primitiveBoolean instead.
		if (!object.has("retired") || !object.get("retired").isJsonObject()) return values;
		for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("retired").entrySet()) {
			if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isBoolean()) {
				values.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().getAsBoolean());
			}
		}
		return values;
	}

	private static boolean primitiveBoolean(JsonObject object, String... keys) {
		// A non-boolean primitive is parsed from its text, so "true" in any case counts as true
		// and any other text as false.
		for (String key : keys) if (object.has(key) && object.get(key).isJsonPrimitive() && !object.get(key).isJsonNull()) return object.get(key).getAsBoolean();
		return false;
	}

	/**
	 * Trims only and keeps case, unlike the coordinator's lowercased keys.
	 */
	private static String normalize(String value) { return value == null ? "" : value.trim(); }
}

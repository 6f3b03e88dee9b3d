/*
 * Holds the overlay's user settings as public fields that Gson reads from and writes to a
 * pretty-printed JSON file in the Fabric config directory. Both load and save pass through
 * sanitize, so out-of-range or unknown values are pulled back to bounds or defaults on the way in
 * and on the way out. The blacklist checks and gamemode cycling work on the live fields, so
 * callers change a field and then call save to persist it.
 */
package com.valdanix.v1_21.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;

public final class VortexOverlayConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Resolved once when the class loads; save creates the parent directory when it is absent.
	 */
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("vortex-tier-overlay.json");

	public boolean enableOverlay = true;
	public int detectionRange = 0;
	public int requestIntervalSeconds = 3;
	public int autoRefreshMinutes = 30;

	public String gamemode = "vanilla";
	public String tagPlacement = "right";
	public String iconSize = "normal";
	public boolean compactMode = true;
	public boolean showRetiredStar = true;
	public boolean showTier = true;
	public boolean showOverallRank = true;
	public boolean showRegion = false;
	public boolean showRank = true;
	public boolean background = true;
	public boolean shadow = true;
	public boolean showDebug = false;

	public float scale = 1.0f;
	public float heightOffset = 0.35f;
	public float opacity = 0.90f;
	public int toggleKeyCode = GLFW.GLFW_KEY_L;
	public int configKeyCode = GLFW.GLFW_KEY_P;
	public int refreshKeyCode = GLFW.GLFW_KEY_K;

	public List<String> playerBlacklist = new ArrayList<>();
	public List<String> serverBlacklist = new ArrayList<>();

	/**
	 * A missing file, any read or parse exception, or JSON that yields null (such as an empty
	 * file) all fall back to a fresh instance with the field defaults, and the failure is not
	 * reported.
	 */
	public static VortexOverlayConfig load() {
		try {
			if (Files.exists(FILE)) {
				VortexOverlayConfig value = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), VortexOverlayConfig.class);
				if (value != null) {
					value.sanitize();
					return value;
				}
			}
		} catch (Exception ignored) {
		}
		return new VortexOverlayConfig();
	}

	/**
	 * Sanitizes before writing so the file never holds out-of-range values; a failed write is
	 * swallowed and leaves any earlier file as it was.
	 */
	public void save() {
		sanitize();
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, GSON.toJson(this), StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
	}

	public boolean isPlayerIgnored(String username) {
		return containsIgnoreCase(playerBlacklist, username);
	}

	public boolean isServerIgnored(String address) {
		return containsIgnoreCase(serverBlacklist, address);
	}

	/**
	 * Moves to the next entry of the fixed order, matching case-insensitively; from mace, index 8,
	 * it wraps to (8+1)%9 = 0, overall. A null or unknown value jumps to overall.
	 */
	public void cycleGamemode() {
		String[] values = {"overall", "vanilla", "uhc", "pot", "nethop", "smp", "sword", "axe", "mace"};
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(gamemode)) {
				gamemode = values[(i + 1) % values.length];
				return;
			}
		}
		gamemode = values[0];
	}

	private void sanitize() {
		detectionRange = Math.max(0, Math.min(1000, detectionRange));
		requestIntervalSeconds = Math.max(2, Math.min(60, requestIntervalSeconds));
		// Only these preset minute counts survive, zero included; for example 45 resets to 30.
		if (autoRefreshMinutes != 0 && autoRefreshMinutes != 30 && autoRefreshMinutes != 40 && autoRefreshMinutes != 50 && autoRefreshMinutes != 60 && autoRefreshMinutes != 80 && autoRefreshMinutes != 120) {
			autoRefreshMinutes = 30;
		}
		// Clamp examples: scale 3.0 becomes 2.0, and opacity 0.0 becomes 0.10.
		scale = Math.max(0.5f, Math.min(2.0f, scale));
		heightOffset = Math.max(-1.0f, Math.min(3.0f, heightOffset));
		opacity = Math.max(0.10f, Math.min(1.0f, opacity));
		if (gamemode == null || gamemode.isBlank()) gamemode = "vanilla";
		// Any letter case is accepted and kept as written, so "LEFT" stays "LEFT" and readers must
		// compare ignoring case.
		if (!"left".equalsIgnoreCase(tagPlacement) && !"right".equalsIgnoreCase(tagPlacement)) tagPlacement = "right";
		if (!"small".equalsIgnoreCase(iconSize) && !"normal".equalsIgnoreCase(iconSize) && !"large".equalsIgnoreCase(iconSize)) iconSize = "normal";
		// A JSON null for a list would otherwise leave the field null.
		if (playerBlacklist == null) playerBlacklist = new ArrayList<>();
		if (serverBlacklist == null) serverBlacklist = new ArrayList<>();
	}

	private static boolean containsIgnoreCase(List<String> values, String value) {
		if (values == null || value == null) return false;
		// Both sides are trimmed and compared ignoring case, so " Steve " matches "steve"; null
		// entries in the list are skipped.
		return values.stream().anyMatch(v -> v != null && v.trim().equalsIgnoreCase(value.trim()));
	}
}

/*
 * Holds the overlay's user settings as public fields and stores them as pretty-printed JSON in the
 * Fabric config directory. load deserializes the file and then runs sanitize, which clamps
 * numbers, resets unknown option strings and refills missing tier colors. When the file is absent,
 * unreadable or parses to null, load creates a default instance and writes it out instead. save
 * also sanitizes before writing, so the file only ever receives cleaned values. The other methods
 * read the fields at render time: blacklist checks, separator text and tier colors parsed from hex
 * strings.
 */
package com.valdanix.v1_21.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class VortexOverlayConfig {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Path FILE = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("vortex-tier-overlay.json");

    // General
    public boolean enableOverlay = true;
    public String gamemode = "vanilla";
    public boolean showRetired = true;
    public boolean showGamemodeIcons = true;
    public boolean showTiersInPlayerList = true;
    /**
     * sanitize forces this back to 0, so any value saved in the file is dropped on load.
     */
    public int detectionRange = 0;
    /**
     * sanitize clamps this to the range 2..60.
     */
    public int requestIntervalSeconds = 3;
    public int autoRefreshMinutes = 30;

    // Appearance
    public String tagPlacement = "right"; // "left", "right", "brackets"
    /**
     * sanitize resets any value outside the listed options, including null, to the default shown
     * here, and does the same for iconSize and tagPlacement.
     */
    public String separatorStyle = "pipe"; // "pipe", "dash", "dot", "slash", "space"
    public String iconSize = "normal"; // "small", "normal", "large"
    public float scale = 1.0f;
    public float opacity = 0.90f;
    public boolean showTier = true;
    public boolean showOverallRank = true;
    public boolean showPoints = false;
    public boolean showRegion = false;
    public boolean showTitle = false;
    public boolean showRetiredStar = true;
    public boolean background = true;
    public boolean shadow = true;
    public boolean showDebug = false;

    // Blacklists
    public List<String> playerBlacklist = new ArrayList<>();
    /**
     * Both blacklists are matched trimmed and case-insensitively through containsIgnoreCase.
     */
    public List<String> serverBlacklist = new ArrayList<>();

    // Tier Colors Map (Tier Name -> Hex color)
    public Map<String, String> tierColors = new LinkedHashMap<>();

    @SuppressWarnings("this-escape")
    public VortexOverlayConfig() {
        // Gson builds loaded configs through this constructor, so they start from these defaults.
        // A tierColors object in the JSON replaces the whole map, and sanitize then re-adds any
        // default keys it lacks.
        populateDefaultColors();
    }

    private void populateDefaultColors() {
        if (tierColors == null) tierColors = new LinkedHashMap<>();
        setDefColor("HT1", "#E8BA3A"); // Gold
        setDefColor("LT1", "#D56355"); // Red
        setDefColor("HT2", "#C4D3E7"); // Silver
        setDefColor("LT2", "#A0A7B2"); // Dark Silver
        setDefColor("HT3", "#F89F5A"); // Copper/Orange
        setDefColor("LT3", "#C67B42"); // Bronze/Brown
        setDefColor("HT4", "#81749A"); // Muted Purple
        setDefColor("LT4", "#655B79"); // Muted Purple Dark
        setDefColor("HT5", "#8F82A8"); // Muted Purple
        setDefColor("LT5", "#655B79"); // Muted Purple Dark
        setDefColor("Retired", "#A2D6FF"); // Unified Retired Color
    }

    /**
     * Fills a key only when it is missing, null or blank, so user-edited colors survive every
     * sanitize. For example, "HT1": "" becomes "#E8BA3A", while "HT1": "#00FF00" is kept.
     */
    private void setDefColor(String key, String hex) {
        if (!tierColors.containsKey(key) || tierColors.get(key) == null || tierColors.get(key).isBlank()) {
            tierColors.put(key, hex);
        }
    }

    public static VortexOverlayConfig load() {
        try {
            if (Files.exists(FILE)) {
                VortexOverlayConfig value = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), VortexOverlayConfig.class);
                // Gson returns null for empty content, which falls through to the defaults below.
                if (value != null) {
                    value.sanitize();
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for a missing file, a null parse or any exception, and the defaults then
        // overwrite whatever file was there.
        VortexOverlayConfig config = new VortexOverlayConfig();
        config.save();
        return config;
    }

    public void save() {
        sanitize();
        try {
            // Creating the directory lets the first save work on a fresh install. IO errors are
            // swallowed, so the in-memory config stays usable even when it is not written.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    public boolean isPlayerIgnored(String username) {
        return containsIgnoreCase(this.playerBlacklist, username);
    }

    public boolean isServerIgnored(String address) {
        return containsIgnoreCase(this.serverBlacklist, address);
    }

    public String getSeparator() {
        // Lower-casing accepts stored values such as "DASH". Unknown styles get the pipe. The
        // style must be non-null, which sanitize ensures.
        return switch (separatorStyle.toLowerCase(Locale.ROOT)) {
            case "dash" -> " - ";
            case "dot" -> " • ";
            case "slash" -> " / ";
            case "space" -> " ";
            default -> " | ";
        };
    }

    public int getTierColor(String tier, boolean isRetired) {
        // The shared retired color is used only when both flags hold and the "Retired" entry
        // parses. Otherwise the tier's own color is used.
        if (isRetired && showRetired) {
            String retHex = tierColors.get("Retired");
            if (retHex != null) {
                Integer c = parseHex(retHex);
                if (c != null) return c;
            }
        }
        
        if (tier != null) {
            // Removing every "R" maps retired labels from formattedTierFor back to their base key,
            // for example "rht2" becomes "RHT2" and then "HT2".
            String clean = tier.toUpperCase(Locale.ROOT).replace("R", "").trim();
            String hex = tierColors.get(clean);
            if (hex != null) {
                Integer c = parseHex(hex);
                if (c != null) return c;
            }
        }
        
        return 0xD6D0DC; // Neutral fallback color
    }

    public static Integer parseHex(String hex) {
        if (hex == null) return null;
        String clean = hex.trim().replace("#", "");
        // Only 6- or 8-digit values are accepted. For 8 digits the first two are dropped, so
        // "#FFE8BA3A" becomes "E8BA3A", which is 0xE8BA3A.
        if (clean.length() != 6 && clean.length() != 8) return null;
        try {
            if (clean.length() == 8) clean = clean.substring(2);
            // Parsing as a long and then casting keeps the 24-bit RGB value.
            return (int) Long.parseLong(clean, 16);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void resetToDefaults() {
        enableOverlay = true;
        gamemode = "vanilla";
        showRetired = true;
        showGamemodeIcons = true;
        showTiersInPlayerList = true;
        detectionRange = 0;
        requestIntervalSeconds = 3;

        tagPlacement = "right";
        separatorStyle = "pipe";
        iconSize = "normal";
        scale = 1.0f;
        opacity = 0.90f;
        showTier = true;
        showOverallRank = true;
        showPoints = false;
        showRegion = false;
        showTitle = false;

        // The map is cleared first because populateDefaultColors only fills missing keys. Without
        // the clear, edited colors would survive the reset.
        tierColors.clear();
        populateDefaultColors();
        save();
    }

    public void sanitize() {
        this.detectionRange = 0;
        // For example, 0 becomes 2 and 90 becomes 60.
        this.requestIntervalSeconds = Math.max(2, Math.min(60, this.requestIntervalSeconds));

        if (this.gamemode == null || this.gamemode.isBlank()) this.gamemode = "vanilla";
        // The checks ignore case, so valid values keep their stored casing. A null value fails
        // every check and is reset.
        if (!"left".equalsIgnoreCase(this.tagPlacement) && !"right".equalsIgnoreCase(this.tagPlacement) && !"brackets".equalsIgnoreCase(this.tagPlacement)) {
            this.tagPlacement = "right";
        }
        if (!"pipe".equalsIgnoreCase(this.separatorStyle) && !"dash".equalsIgnoreCase(this.separatorStyle) && !"dot".equalsIgnoreCase(this.separatorStyle) && !"slash".equalsIgnoreCase(this.separatorStyle) && !"space".equalsIgnoreCase(this.separatorStyle)) {
            this.separatorStyle = "pipe";
        }
        if (!"small".equalsIgnoreCase(this.iconSize) && !"normal".equalsIgnoreCase(this.iconSize) && !"large".equalsIgnoreCase(this.iconSize)) {
            this.iconSize = "normal";
        }
        
        if (this.playerBlacklist == null) this.playerBlacklist = new ArrayList<>();
        if (this.serverBlacklist == null) this.serverBlacklist = new ArrayList<>();
        
        // This restores default colors for keys that a loaded JSON map omitted or left blank.
        populateDefaultColors();
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        if (values == null || value == null) return false;
        // Null list entries are skipped, and both sides are trimmed before the case-insensitive
        // comparison.
        return values.stream().anyMatch(v -> v != null && v.trim().equalsIgnoreCase(value.trim()));
    }
}

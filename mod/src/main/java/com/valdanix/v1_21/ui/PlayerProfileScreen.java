/*
 * Shows a player's model beside region, points, global rank and one tier line per gamemode, all
 * drawn every frame from a TierCache.CachedPlayerData. method_25426 builds the model widget around
 * a supplier that reads the volatile fields resolvedTextures and skinSupplier. It then starts
 * resolveFullProfile on a background thread, which replaces those fields when the name and session
 * lookups succeed. The better skin then appears without the widget being rebuilt. Until that
 * happens, the supplier uses tab-list textures, the client's lookup for a profile built from the
 * cached UUID and name, or a default skin.
 */
package com.valdanix.v1_21.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.valdanix.v1_21.VortexTierOverlayClient;
import com.valdanix.v1_21.client.NametagFormatter;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.TierCache;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_8765;

/**
 * Player profile page showing the player model next to region, points, global rank and per-gamemode tiers.
 * Fetches the signed profile from Mojang's session server in the background to load the player's skin.
 */
public final class PlayerProfileScreen extends class_437 {
    /**
     * A single client is shared by every instance. Its 4-second connect timeout, together with the
     * 4-second timeout on each request, bounds how long a background lookup can block.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4))
            .build();
    /**
     * Mojang's profile and session services; the system property vortex.mojangOrigin points both at
     * one other origin.
     */
    private static final String MOJANG_API = System.getProperty("vortex.mojangOrigin", "https://api.mojang.com");
    private static final String SESSION_SERVER = System.getProperty("vortex.mojangOrigin", "https://sessionserver.mojang.com");

    private final class_437 parent;
    private final TierCache.CachedPlayerData data;
    private class_8765 skinWidget;
    /**
     * Written by the background lookup and read by the widget supplier on another thread, hence
     * volatile.
     */
    private volatile class_8685 resolvedTextures;
    private volatile Supplier<class_8685> skinSupplier;

    public PlayerProfileScreen(class_437 parent, TierCache.CachedPlayerData data) {
        super(class_2561.method_43470(data.username + "'s profile"));
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Parse UUID from cached data, or derive the offline-mode UUID from the username if missing
        UUID initialUuid = parseUuidOrNull(data.uuid);
        // The name-based UUID of "OfflinePlayer:" plus the name is the same on every run for a
        // given name. It picks the default skin and the first session lookup id.
        if (initialUuid == null) {
            initialUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + data.username).getBytes(StandardCharsets.UTF_8));
        }
        final UUID playerUuid = initialUuid;
        final GameProfile baseProfile = new GameProfile(playerUuid, data.username);

        class_310 mc = class_310.method_1551();

        // Check active tab list cache for loaded profile textures
        if (mc != null && mc.method_1562() != null) {
            // Textures are taken only when a tab-list entry matches the username exactly as
            // cached. They outrank every other source in the supplier below.
            class_640 entry = mc.method_1562().method_2874(data.username);
            if (entry != null) {
                resolvedTextures = entry.method_52810();
            }
        }

        if (mc != null && mc.method_1582() != null) {
            this.skinSupplier = mc.method_1582().method_52858(baseProfile);
        }

        // The supplier is evaluated on every call, not once, so later background writes take
        // effect immediately. Its order is resolvedTextures, then skinSupplier's result if
        // non-null, then the UUID's default skin.
        Supplier<class_8685> widgetSupplier = () -> {
            if (resolvedTextures != null) return resolvedTextures;
            if (skinSupplier != null) {
                class_8685 st = skinSupplier.get();
                if (st != null) return st;
            }
            // Fall back to the default skin for this UUID
            return class_1068.method_4648(playerUuid);
        };

        if (this.field_22787 != null && this.field_22787.method_31974() != null) {
            // Player model widget (100x150) to the left of the stats
            this.skinWidget = new class_8765(100, 150, this.field_22787.method_31974(), widgetSupplier);
            // The model spans x from centerX - 130 to centerX - 30 and starts at centerY - 65.
            // That is the top of the stats text at centerX - 10, leaving a 20-pixel gap.
            this.skinWidget.method_48229(centerX - 130, centerY - 65);
            this.method_37063(this.skinWidget);
        }

        // Resolve the full session profile in the background
        CompletableFuture.runAsync(() -> resolveFullProfile(data.username, playerUuid));

        // Done button to close
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(centerX - 100, this.field_22790 - 35, 200, 20)
                .method_46431());
    }

    /**
     * Fetches the signed textures from Mojang's session server and updates the skin sources.
     * Any failure is ignored and the current skin stays.
     */
    private void resolveFullProfile(String username, UUID fallbackUuid) {
        try {
            // The fallback UUID without dashes is the session lookup id unless the name lookup
            // below returns 200 with an id. Any other status keeps the fallback.
            String mojangId = fallbackUuid.toString().replace("-", "");
            
            // Resolve latest Mojang username to get mapped dashless ID
            HttpRequest userReq = HttpRequest.newBuilder(URI.create(MOJANG_API + "/users/profiles/minecraft/" + URLEncoder.encode(username, StandardCharsets.UTF_8)))
                    .timeout(Duration.ofSeconds(4))
                    .GET()
                    .build();

            HttpResponse<String> userRes = HTTP.send(userReq, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (userRes.statusCode() == 200) {
                JsonObject userObj = JsonParser.parseString(userRes.body()).getAsJsonObject();
                if (userObj.has("id")) {
                    mojangId = userObj.get("id").getAsString();
                }
            }

            // Request full signed properties from sessionserver
            HttpRequest profileReq = HttpRequest.newBuilder(URI.create(SESSION_SERVER + "/session/minecraft/profile/" + mojangId + "?unsigned=false"))
                    .timeout(Duration.ofSeconds(4))
                    .GET()
                    .build();

            // unsigned=false requests signatures along with property values. They are copied into
            // each Property below.
            HttpResponse<String> profileRes = HTTP.send(profileReq, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (profileRes.statusCode() == 200) {
                JsonObject profObj = JsonParser.parseString(profileRes.body()).getAsJsonObject();
                // A reply without id throws here. The outer catch swallows the exception, and the
                // current skin stays.
                String rawId = profObj.get("id").getAsString();
                String name = profObj.has("name") ? profObj.get("name").getAsString() : username;

                UUID realUuid = parseUuidOrNull(rawId);
                if (realUuid == null) realUuid = fallbackUuid;

                GameProfile resolved = new GameProfile(realUuid, name);
                if (profObj.has("properties") && profObj.get("properties").isJsonArray()) {
                    JsonArray props = profObj.getAsJsonArray("properties");
                    for (JsonElement el : props) {
                        if (!el.isJsonObject()) continue;
                        JsonObject prop = el.getAsJsonObject();
                        String propName = prop.has("name") ? prop.get("name").getAsString() : "";
                        String propVal = prop.has("value") ? prop.get("value").getAsString() : "";
                        String propSig = prop.has("signature") ? prop.get("signature").getAsString() : null;
                        // Entries missing a name or value are skipped. A missing signature is
                        // stored as null rather than dropping the property.
                        if (!propName.isEmpty() && !propVal.isEmpty()) {
                            resolved.getProperties().put(propName, new Property(propName, propVal, propSig));
                        }
                    }
                }

                class_310 mc = class_310.method_1551();
                if (mc != null && mc.method_1582() != null) {
                    // The new skinSupplier takes effect on the widget's next call.
                    // resolvedTextures is overwritten later, when the asynchronous fetch yields a
                    // present value, and it then outranks everything else.
                    skinSupplier = mc.method_1582().method_52858(resolved);
                    mc.method_1582().method_52863(resolved).thenAccept(opt -> {
                        if (opt != null && opt.isPresent()) {
                            resolvedTextures = opt.get();
                        }
                    });
                }
            }
        } catch (Exception ignored) {}
    }

    private static UUID parseUuidOrNull(String str) {
        // Null or blank input gives null. Otherwise the dashless 32-character form is tried first,
        // then UUID.fromString on the trimmed original; any failure gives null.
        if (str == null || str.isBlank()) return null;
        String clean = str.trim().replace("-", "");
        // Primary hyphen-less format parsing
        if (clean.length() == 32) {
            try {
                // Each half is parsed unsigned because a half starting with 8 through f exceeds
                // Long.MAX_VALUE and would make parseLong throw. For example, "ffffffffffffffff"
                // becomes -1.
                long most = Long.parseUnsignedLong(clean.substring(0, 16), 16);
                long least = Long.parseUnsignedLong(clean.substring(16, 32), 16);
                return new UUID(most, least);
            } catch (Exception ignored) {}
        }
        // Standard fallback
        try {
            return UUID.fromString(str.trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        // Lines advance 13, 13, 16 (a wider gap before "Rankings:"), 13, then 12 per gamemode. The
        // eight gamemode lines therefore end 151 pixels below centerY - 65, close to the model's
        // 150-pixel height.
        int textX = centerX - 10;
        int currentY = centerY - 65;

        // A missing or blank region shows as NA, and any region is upper-cased.
        String regionStr = (data.region != null && !data.region.isBlank()) ? data.region.toUpperCase() : "NA";
        class_5250 regionText = class_2561.method_43470("Region: ")
                .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFFFFF))
                .method_10852(class_2561.method_43470(regionStr)
                        .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFF5555))); // RED
        context.method_27535(this.field_22793, regionText, textX, currentY, 0xFFFFFFFF);
        currentY += 13;

        // Null points show as 0, and a title is appended only when present, for example "1200
        // (Elite)".
        int pts = data.points != null ? data.points : 0;
        String titleStr = (data.title != null && !data.title.isBlank()) ? " (" + data.title + ")" : "";
        class_5250 pointsText = class_2561.method_43470("Points: ")
                .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFFFFF))
                .method_10852(class_2561.method_43470(pts + titleStr)
                        .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFAA00))); // GOLD
        context.method_27535(this.field_22793, pointsText, textX, currentY, 0xFFFFFFFF);
        currentY += 13;

        // A null rank shows as "Unranked"; otherwise it gets a # prefix, for example "#12".
        String rankStr = (data.overallRank != null) ? "#" + data.overallRank : "Unranked";
        class_5250 rankText = class_2561.method_43470("Global rank: ")
                .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFFFFF))
                .method_10852(class_2561.method_43470(rankStr)
                        .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(0xFFFFAA00))); // GOLD
        context.method_27535(this.field_22793, rankText, textX, currentY, 0xFFFFFFFF);
        currentY += 16;

        context.method_27535(this.field_22793, class_2561.method_43470("Rankings:"), textX, currentY, 0xFFFFFFFF);
        currentY += 13;

        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
        // The first entry of each pair is the key for the data lookups, the icon and
        // getGamemodeLabelColor; the second is the visible label. A new mode needs a row here and,
        // for its own color, a case in that method.
        String[][] gamemodes = {
                {"sword", "Sword"},
                {"pot", "Pot"},
                {"smp", "SMP"},
                {"mace", "Mace"},
                {"vanilla", "Vanilla"},
                {"nethop", "Netherite OP"},
                {"axe", "Axe"},
                {"uhc", "UHC"}
        };

        for (String[] gm : gamemodes) {
            String key = gm[0];
            String label = gm[1];
            String tier = data.formattedTierFor(key);
            boolean isRetired = data.retiredFor(key);
            // The retired flag goes to the config with the tier text, so the config decides how
            // retired tiers look.
            int tierColor = config.getTierColor(tier, isRetired);

            class_5250 line = class_2561.method_43473();
            // Gamemode icon glyph from the mod's icon font
            line.method_10852(class_2561.method_43470(NametagFormatter.iconFor(key))
                    .method_10862(class_2583.field_24360.method_27704(class_2960.method_60655("vortex-tier-overlay", "gamemode_icons_normal"))));
            
            // Gamemode label in its own color
            line.method_10852(class_2561.method_43470(" " + label + ": ")
                    .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(getGamemodeLabelColor(key))));

            // Tier in the configured tier color
            line.method_10852(class_2561.method_43470(tier)
                    .method_10862(class_2583.field_24360.method_27704(class_2583.field_24359).method_36139(tierColor)));

            context.method_27535(this.field_22793, line, textX, currentY, 0xFFFFFFFF);
            currentY += 12;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0100A18);
    }

    private static int getGamemodeLabelColor(String mode) {
        // The key is lower-cased first, so it matches in any letter case. "nethpot" shares the
        // "nethop" color, and unknown keys fall to the default case.
        return switch (mode.toLowerCase()) {
            case "sword" -> 0xFF55FFFF;
            case "pot" -> 0xFFFF5555;
            case "smp" -> 0xFFFFAA00;
            case "mace" -> 0xFF5599FF;
            case "vanilla" -> 0xFFFF55FF;
            case "nethop", "nethpot" -> 0xFFAA00AA;
            case "axe" -> 0xFF55FF55;
            case "uhc" -> 0xFFFF5555;
            default -> 0xFFFFFFFF;
        };
    }
}

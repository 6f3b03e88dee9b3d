/*
 * Turns cached tier data into a styled tag around a player's nametag. format builds a detail
 * component part by part from the config flags and the chosen gamemode, and returns the original
 * name when nothing was added. Otherwise it places the detail before the name, in brackets after
 * it, or directly after it. iconFor and iconFont supply the gamemode glyph and the font it is
 * drawn in.
 */
package com.valdanix.v1_21.client;

import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.TierCache;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class NametagFormatter {
    private NametagFormatter() {}

    public static class_2561 format(class_2561 originalName, TierCache.CachedPlayerData data, VortexOverlayConfig config) {
        // Unranked players keep their name untouched, as does a call with missing data or config.
        if (data == null || config == null || !data.isRanked()) return originalName;

        class_5250 detail = class_2561.method_43473();
        // A null gamemode falls back to vanilla; the lower-cased mode selects both the tier
        // lookups and the icon.
        String mode = config.gamemode != null ? config.gamemode.toLowerCase() : "vanilla";
        String sep = config.getSeparator();
        
        // Overall mode shows only the rank, written as #N/A when the rank is null, and skips the
        // per-mode tier.
        if ("overall".equalsIgnoreCase(mode)) {
            if (config.showOverallRank) {
                String rankStr = data.overallRank != null ? "#" + data.overallRank : "#N/A";
                detail.method_10852(class_2561.method_43470(sep).method_10862(class_2583.field_24360
                        .method_27704(class_2583.field_24359)
                        .method_36139(0x938BA0)));
                detail.method_10852(class_2561.method_43470(rankStr).method_10862(class_2583.field_24360
                        .method_27704(class_2583.field_24359)
                        .method_36139(0xFFFFAA00)));
            }
        } else {
            if (config.showTier) {
                String tier = data.formattedTierFor(mode);
                boolean isRetired = data.retiredFor(mode);
                
                // The placeholder tiers "-" and "N/A" and an empty tier add nothing, not even the
                // separator.
                if (!"-".equals(tier) && !"N/A".equalsIgnoreCase(tier) && !tier.isEmpty()) {
                    detail.method_10852(class_2561.method_43470(sep).method_10862(class_2583.field_24360
                            .method_27704(class_2583.field_24359)
                            .method_36139(0x938BA0)));
                    
                    // The glyph uses the icon font picked by iconSize, and the following space
                    // goes back to the default font.
                    if (config.showGamemodeIcons) {
                        detail.method_10852(class_2561.method_43470(iconFor(mode)).method_10862(class_2583.field_24360
                                .method_27704(iconFont(config.iconSize))));
                        detail.method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360
                                .method_27704(class_2583.field_24359)));
                    }
                    
                    // The color comes from config and depends on both the tier text and whether
                    // the player is retired in this mode.
                    int color = config.getTierColor(tier, isRetired);
                    detail.method_10852(class_2561.method_43470(tier).method_10862(class_2583.field_24360
                            .method_27704(class_2583.field_24359)
                            .method_36139(color)));
                }
            }

            // Unlike overall mode, a null rank here adds nothing instead of #N/A.
            if (config.showOverallRank && data.overallRank != null) {
                detail.method_10852(class_2561.method_43470(sep + "#" + data.overallRank).method_10862(class_2583.field_24360
                        .method_27704(class_2583.field_24359)
                        .method_36139(0xC6B8E6)));
            }
        }

        if (config.showRegion && data.region != null && !data.region.isBlank()) {
            detail.method_10852(class_2561.method_43470(sep + data.region.toUpperCase()).method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0xFFFF7777)));
        }

        // Null, zero or negative points are left out.
        if (config.showPoints && data.points != null && data.points.intValue() > 0) {
            detail.method_10852(class_2561.method_43470(sep + data.points + "pts").method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0xFFFFAA00)));
        }

        // The title is joined with a space and parentheses rather than the separator.
        if (config.showTitle && data.title != null && !data.title.isBlank()) {
            detail.method_10852(class_2561.method_43470(" (" + data.title + ")").method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0xFF55FFFF)));
        }

        // When every flag is off or every value is missing, the name comes back unchanged rather
        // than joined to an empty component.
        if (detail.getString().isEmpty()) {
            return originalName;
        }

        // Left placement gives detail, separator, name. With separator S and tier HT3 that reads S
        // HT3 S Name, because the detail keeps its leading separator.
        if ("left".equalsIgnoreCase(config.tagPlacement)) {
            class_5250 prefix = class_2561.method_43473().method_10852(detail.method_27661());
            prefix.method_10852(class_2561.method_43470(sep).method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0x938BA0)));
            return prefix.method_10852(originalName.method_27661());
        } else if ("brackets".equalsIgnoreCase(config.tagPlacement)) {
            class_5250 bracketed = class_2561.method_43473().method_10852(originalName.method_27661());
            bracketed.method_10852(class_2561.method_43470(" [").method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0x938BA0)));
            
            // Bracket placement drops the leading separator. With separator S, a detail of S, HT3,
            // S EU reads Name [HT3 S EU].
            String rawDetail = detail.getString();
            if (rawDetail.startsWith(sep)) {
                // The first part loses the leading separator and keeps its style.
                class_2561 first = detail.method_10855().get(0);
                bracketed.method_10852(class_2561.method_43470(first.getString().substring(sep.length())).method_10862(first.method_10866()));
                // The remaining parts follow the trimmed first one in their existing order and
                // styles.
                detail.method_10855().subList(1, detail.method_10855().size()).forEach(bracketed::method_10852);
            } else {
                bracketed.method_10852(detail.method_27661());
            }
            
            return bracketed.method_10852(class_2561.method_43470("]").method_10862(class_2583.field_24360
                    .method_27704(class_2583.field_24359)
                    .method_36139(0x938BA0)));
        }

        // Any other placement value, including null, puts the detail directly after the name.
        return class_2561.method_43473()
                .method_10852(originalName.method_27661())
                .method_10852(detail);
    }

    // Private-use glyphs resolved by the gamemode icon font
    public static String iconFor(String mode) {
        // A null mode and any unknown mode map to the same default glyph, and the four aliases on
        // one case share a single glyph.
        if (mode == null) return "\uE000";
        return switch (mode.toLowerCase()) {
            case "vanilla" -> "\uE001";
            case "uhc" -> "\uE002";
            case "pot" -> "\uE003";
            case "nethop", "nethpot", "netherite op", "neth" -> "\uE004";
            case "smp" -> "\uE005";
            case "sword" -> "\uE006";
            case "axe" -> "\uE007";
            case "mace" -> "\uE008";
            default -> "\uE000";
        };
    }

    private static class_2960 iconFont(String size) {
        // Only small and large pass through. Null or any other value, for example huge, selects
        // gamemode_icons_normal in the vortex-tier-overlay namespace.
        String normalized = size == null ? "normal" : size.toLowerCase();
        return class_2960.method_60655("vortex-tier-overlay", "gamemode_icons_" + switch (normalized) {
            case "small", "large" -> normalized;
            default -> "normal";
        });
    }
}

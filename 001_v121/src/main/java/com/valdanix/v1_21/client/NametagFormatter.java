/*
 * Builds the decorated nametag text: a separator, a gamemode icon drawn in a size-specific font, a
 * tier label colored by tier, and an optional overall rank. Each piece is added only when its
 * config switch allows it. The result is placed after the original name, or before it when
 * placement is "left". If no piece was added, the original name is returned unchanged.
 */
package com.valdanix.v1_21.client;

import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.TierCache;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class NametagFormatter {
	private static final String SEPARATOR = " | ";

	private NametagFormatter() {
	}

	public static class_2561 format(
		class_2561 originalName,
		TierCache.CachedPlayerData data,
		VortexOverlayConfig config
	) {
		class_5250 detail = class_2561.method_43473();
		String mode = config.gamemode.toLowerCase();

		if (config.showTier) {
			// The "overall" mode shows the literal label "Overall" instead of looking a tier up.
			String tier = "overall".equals(mode) ? "Overall" : data.tierFor(mode);
			detail.method_10852(class_2561.method_43470(SEPARATOR).method_10862(class_2583.field_24360.method_36139(0x938BA0)));
			detail.method_10852(class_2561.method_43470(iconFor(mode)).method_10862(class_2583.field_24360.method_27704(new class_11719.class_11721(iconFont(config.iconSize)))));
			detail.method_10852(class_2561.method_43470(" " + tier).method_10862(class_2583.field_24360.method_36139(tierColor(tier))));
		}

		if (config.showOverallRank && data.overallRank != null) {
			detail.method_10852(class_2561.method_43470(SEPARATOR + "#" + data.overallRank).method_10862(class_2583.field_24360.method_36139(0xC6B8E6)));
		}

		// Both switches off, or the rank switch on with no rank, leaves the detail empty, so the
		// name stays untouched.
		if (detail.getString().isEmpty()) {
			return originalName;
		}

		// Left placement gives detail, separator, name. Right placement gives name then detail,
		// where the detail already starts with its own separator. The original name is copied
		// before it is appended.
		if ("left".equalsIgnoreCase(config.tagPlacement)) {
			class_5250 prefix = class_2561.method_43473().method_10852(detail.method_27661());
			prefix.method_10852(class_2561.method_43470(SEPARATOR).method_10862(class_2583.field_24360.method_36139(0x938BA0)));
			return prefix.method_10852(originalName.method_27661());
		}

		return class_2561.method_43473().method_10852(originalName.method_27661()).method_10852(detail);
	}

	private static String iconFor(String mode) {
		// Unrecognized modes, including "overall", fall back to the default glyph.
		return switch (mode) {
			case "vanilla" -> "\ue001";
			case "uhc" -> "\ue002";
			case "pot" -> "\ue003";
			case "nethop" -> "\ue004";
			case "smp" -> "\ue005";
			case "sword" -> "\ue006";
			case "axe" -> "\ue007";
			case "mace" -> "\ue008";
			default -> "\ue000";
		};
	}

	private static class_2960 iconFont(String size) {
		// A null or unknown size maps to "normal", and case is ignored. For example, "LARGE"
		// selects the font `gamemode_icons_large` in the `vortex-tier-overlay` namespace.
		String normalized = size == null ? "normal" : size.toLowerCase();
		String suffix = switch (normalized) {
			case "small", "large" -> normalized;
			default -> "normal";
		};
		return class_2960.method_60655("vortex-tier-overlay", "gamemode_icons_" + suffix);
	}

	private static int tierColor(String tier) {
		if (tier == null) {
			return 0xD6D0DC;
		}

		// Matching ignores case, so "ht1" is colored like "HT1". Null or unknown tiers get the
		// neutral default color.
		return switch (tier.toUpperCase()) {
			case "HT1" -> 0xF05A5A;
			case "LT1" -> 0xC84A4A;
			case "HT2" -> 0x5BA8F5;
			case "LT2" -> 0x3E7FC3;
			case "HT3" -> 0x5ACF7B;
			case "LT3" -> 0x3E9E5A;
			case "HT4" -> 0xF2A65A;
			case "LT4" -> 0xC77E3D;
			case "HT5" -> 0xF0D45A;
			case "LT5" -> 0xC8AE45;
			default -> 0xD6D0DC;
		};
	}
}

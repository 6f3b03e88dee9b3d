/*
 * Unit tests of NametagFormatter.format on hand-built player data, with a fresh default config for
 * each test. They compare either the plain string or, where colours and fonts matter, the styled
 * toString form.
 */
package com.valdanix.v1_21.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.Game;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.TierCache.CachedPlayerData;

import java.util.Map;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

class NametagFormatterTest {
    private static final class_2561 NAME = class_2561.method_43470("Steve");
    /**
     * Vanilla HT3, pot LT2 marked retired for pot, region eu, rank 12, 340 points and a title.
     */
    private static final CachedPlayerData STEVE = new CachedPlayerData("Steve", null, null, Map.of("vanilla", "HT3", "pot", "LT2"),
            Map.of("pot", true), "eu", 12, 340, "Combat Ace", false, 0L);

    private final VortexOverlayConfig config = config();

    private static VortexOverlayConfig config() {
        // Calling a static method of Game runs its static setup, which creates the temporary
        // config folder and sets standin.configDir before the config is built.
        Game.configFile();
        return new VortexOverlayConfig();
    }

    private String format(CachedPlayerData data) {
        return NametagFormatter.format(NAME, data, config).getString();
    }

    @Test
    void eachPlacementPutsTheDetailItsOwnWay() {
        assertEquals("Steve | \uE001 HT3 | #12", format(STEVE));
        config.tagPlacement = "LEFT";
        // Placement is matched ignoring case; left puts the detail first and ends it with a
        // separator before the name.
        assertEquals(" | \uE001 HT3 | #12 | Steve", format(STEVE));
        config.tagPlacement = "brackets";
        assertEquals("Steve [\uE001 HT3 | #12]", format(STEVE));
    }

    @Test
    void separatorsFollowTheStyle() {
        config.showGamemodeIcons = false;
        config.separatorStyle = "dash";
        assertEquals("Steve - HT3 - #12", format(STEVE));
        config.separatorStyle = "dot";
        assertEquals("Steve • HT3 • #12", format(STEVE));
        config.separatorStyle = "slash";
        assertEquals("Steve / HT3 / #12", format(STEVE));
        config.separatorStyle = "space";
        // The space style drops the separator and leaves single spaces.
        assertEquals("Steve HT3 #12", format(STEVE));
    }

    @Test
    void tierPartsCarryTheirColoursAndTheIconFont() {
        config.gamemode = "pot";
        config.iconSize = "large";

        String parts = NametagFormatter.format(NAME, STEVE, config).toString();

        // Large icons select the large icon font, and pot mode uses a glyph of its own.
        assertTrue(parts.contains("\"\\uE003\"@vortex-tier-overlay:gamemode_icons_large"), parts);
        // Pot is marked retired, so its LT2 gets the R prefix and the retired colour.
        assertTrue(parts.contains("\"RLT2\"#A2D6FF"), parts);
        assertTrue(parts.contains("\" | #12\"#C6B8E6"), parts);
    }

    @Test
    void overallModeShowsOnlyTheRank() {
        config.gamemode = "overall";
        assertEquals("Steve | #12", format(STEVE));
        // With no overall rank, the rank part reads #N/A, and the top-level HT4 is not shown.
        CachedPlayerData unrankedOverall = new CachedPlayerData("Steve", null, "HT4", Map.of(), Map.of(), "", null, null, "", false, 0L);
        assertEquals("Steve | #N/A", format(unrankedOverall));
    }

    @Test
    void regionPointsAndTitleFollowTheirSettings() {
        config.showRegion = true;
        config.showPoints = true;
        config.showTitle = true;
        config.showOverallRank = false;
        assertEquals("Steve | \uE001 HT3 | EU | 340pts (Combat Ace)", format(STEVE));

        // Zero points, an empty region, an empty title and no rank leave only the vanilla tier,
        // even though the settings ask for more.
        CachedPlayerData noPoints = new CachedPlayerData("Steve", null, null, Map.of("vanilla", "HT3"), Map.of(), "", null, 0, "", false, 0L);
        assertEquals("Steve | \uE001 HT3", format(noPoints));
    }

    @Test
    void nameStaysAsItIsWithoutAnyDetail() {
        // assertSame checks that the very same name object comes back when there is nothing to
        // add: here for an unranked player, and for sword mode, where Steve has no tier and the
        // rank is hidden.
        assertSame(NAME, NametagFormatter.format(NAME, CachedPlayerData.unranked("Steve"), config));
        config.gamemode = "sword";
        config.showOverallRank = false;
        assertSame(NAME, NametagFormatter.format(NAME, STEVE, config));
    }
}

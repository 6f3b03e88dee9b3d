/*
 * Tests VortexOverlayConfig's load, save and reset against the file Game.configFile names, plus
 * its colour and blacklist helpers. Each test deletes that file first, so load starts from no
 * file. Loading Game for the path also sets the config folder property before any config is made.
 */
package com.valdanix.v1_21.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VortexOverlayConfigTest {
    private final Path file = Game.configFile();

    @BeforeEach
    void removeFile() throws Exception {
        Files.deleteIfExists(file);
    }

    @Test
    void missingFileGivesTheDefaultsAndWritesThem() throws Exception {
        VortexOverlayConfig config = VortexOverlayConfig.load();

        assertTrue(config.enableOverlay);
        assertEquals("vanilla", config.gamemode);
        assertEquals("#E8BA3A", config.tierColors.get("HT1"));
        assertEquals(30, config.autoRefreshMinutes);
        // Load writes out the defaults it fell back on, so the saved file already holds
        // tagPlacement right.
        assertEquals("right", Game.savedConfig().get("tagPlacement").getAsString());
    }

    @Test
    void malformedFileIsReplacedByTheDefaults() throws Exception {
        // With truncated JSON, load drops the contents, uses the defaults and writes them over the
        // file.
        Files.writeString(file, "{\"showPoints\": tru");

        VortexOverlayConfig config = VortexOverlayConfig.load();

        assertFalse(config.showPoints);
        assertFalse(Game.savedConfig().get("showPoints").getAsBoolean());
    }

    @Test
    void loadClampsAndResetsWhatIsOutOfRange() throws Exception {
        Files.writeString(file, """
                {"requestIntervalSeconds": 1, "detectionRange": 50, "gamemode": " ", "tagPlacement": "LEFT",
                 "separatorStyle": null, "iconSize": "huge", "playerBlacklist": null,
                 "tierColors": {"HT1": "#123456", "LT1": " "}}""");

        VortexOverlayConfig config = VortexOverlayConfig.load();

        // Each value comes back as asserted. An interval of 1 is raised to 2, and a range of 50
        // becomes 0. Blank or unknown strings and nulls take their defaults, while LEFT is kept as
        // written.
        assertEquals(2, config.requestIntervalSeconds);
        assertEquals(0, config.detectionRange);
        assertEquals("vanilla", config.gamemode);
        assertEquals("LEFT", config.tagPlacement);
        assertEquals("pipe", config.separatorStyle);
        assertEquals("normal", config.iconSize);
        assertEquals(List.of(), config.playerBlacklist);
        assertEquals("#123456", config.tierColors.get("HT1"));
        // A blank colour takes its default, and a key absent from the file, such as Retired, is
        // filled in.
        assertEquals("#D56355", config.tierColors.get("LT1"));
        assertEquals("#A2D6FF", config.tierColors.get("Retired"));

        config.requestIntervalSeconds = 300;
        config.save();
        // Save clamps too: 300 seconds is written as 60.
        assertEquals(60, Game.savedConfig().get("requestIntervalSeconds").getAsInt());
    }

    @Test
    void tierColoursComeFromTheTierTheRetiredEntryOrTheFallback() {
        VortexOverlayConfig config = new VortexOverlayConfig();

        assertEquals(0xC4D3E7, config.getTierColor("HT2", false));
        // A retired tier takes the Retired colour; with showRetired off, the R is dropped and the
        // HT2 colour is used.
        assertEquals(0xA2D6FF, config.getTierColor("RHT2", true));
        config.showRetired = false;
        assertEquals(0xC4D3E7, config.getTierColor("RHT2", true));
        assertEquals(0xD6D0DC, config.getTierColor("N/A", false));
        config.tierColors.put("LT3", "#12345");
        // A five-digit colour does not parse, so the fallback colour is used, as it is for N/A.
        assertEquals(0xD6D0DC, config.getTierColor("LT3", false));
    }

    @Test
    void hexColoursTakeSixOrEightDigits() {
        assertEquals(0xE8BA3A, VortexOverlayConfig.parseHex("#E8BA3A"));
        // Eight digits with surrounding spaces and no '#' give the same value as the six-digit
        // form.
        assertEquals(0xE8BA3A, VortexOverlayConfig.parseHex(" FFE8BA3A "));
        assertNull(VortexOverlayConfig.parseHex("#E8BA3"));
        assertNull(VortexOverlayConfig.parseHex("#GGGGGG"));
        assertNull(VortexOverlayConfig.parseHex(null));
    }

    @Test
    void resetToDefaultsKeepsTheBlacklists() throws Exception {
        VortexOverlayConfig config = new VortexOverlayConfig();
        config.playerBlacklist.add("Griefer");
        config.serverBlacklist.add("mc.example");
        config.showPoints = true;
        config.separatorStyle = "dash";
        config.tierColors.put("HT1", "#000000");
        config.tierColors.put("Custom", "#FFFFFF");

        // Reset restores the default values, drops keys the defaults lack, keeps both blacklists
        // and saves, as the file read below shows.
        config.resetToDefaults();

        assertFalse(config.showPoints);
        assertEquals("pipe", config.separatorStyle);
        assertEquals("#E8BA3A", config.tierColors.get("HT1"));
        assertFalse(config.tierColors.containsKey("Custom"));
        assertEquals(List.of("Griefer"), config.playerBlacklist);
        assertEquals("mc.example", Game.savedConfig().getAsJsonArray("serverBlacklist").get(0).getAsString());
    }

    @Test
    void blacklistsMatchIgnoringCaseAndSurroundingSpaces() {
        VortexOverlayConfig config = new VortexOverlayConfig();
        config.playerBlacklist.add(" Griefer ");
        config.serverBlacklist.add("MC.example");

        // Entries are trimmed and compared ignoring case, but they must match whole: Grief does
        // not match Griefer, and null is never ignored.
        assertTrue(config.isPlayerIgnored("griefer"));
        assertTrue(config.isServerIgnored("mc.EXAMPLE "));
        assertFalse(config.isPlayerIgnored("Grief"));
        assertFalse(config.isPlayerIgnored(null));
    }
}

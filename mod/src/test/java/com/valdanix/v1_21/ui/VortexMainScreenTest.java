/*
 * Drives keys, clicks and typing through the host after a single join for the whole class, then
 * checks the printed chat and screen lines and the saved config file. After each test, two escapes
 * close any open screens and the settings go back to their defaults. No tier API is started here,
 * so any tiers shown come from the cache.
 */
package com.valdanix.v1_21.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.Game;
import com.valdanix.v1_21.VortexTierOverlayClient;
import com.valdanix.v1_21.logic.TierCache.CachedPlayerData;

import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The keys and the settings screen, through the mod as the stand-in host starts it. */
class VortexMainScreenTest {
    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game();
        game.run("join");
    }

    @AfterEach
    void closeScreensAndReset() throws Exception {
        game.run("key ESCAPE", "key ESCAPE");
        VortexTierOverlayClient.getConfig().resetToDefaults();
    }

    @Test
    void keyLTogglesTheOverlaySaysSoAndSavesIt() throws Exception {
        // The key takes effect on the following tick; the message carries a colour code, and the
        // change is saved at once.
        assertTrue(game.run("key L", "tick").contains("[chat] [Vortex] Overlay §cDisabled"));
        assertFalse(Game.savedConfig().get("enableOverlay").getAsBoolean());

        assertTrue(game.run("key L", "tick").contains("[chat] [Vortex] Overlay §aEnabled"));
        assertTrue(Game.savedConfig().get("enableOverlay").getAsBoolean());
    }

    @Test
    void keyPAndTheModMenuButtonOpenTheSettings() throws Exception {
        assertTrue(game.run("key P", "tick").contains("[screen] Vortex Tier Overlay"));
        assertTrue(game.run("key ESCAPE").contains("[screen] closed"));
        assertTrue(game.run("modmenu").contains("[screen] Vortex Tier Overlay"));
    }

    @Test
    void aToggleSavesAndRelabelsItsButton() throws Exception {
        game.run("modmenu", "click Show in Tab List");

        assertFalse(Game.savedConfig().get("showTiersInPlayerList").getAsBoolean());
        assertTrue(game.run("screen").contains("\"Show in Tab List: §cOFF\""));
    }

    @Test
    void theOverlayButtonTurnsOnWhatKeyLTurnedOff() throws Exception {
        game.run("key L", "tick", "modmenu", "click Overlay");

        assertTrue(game.run("screen").contains("\"Overlay: §aON\""));
        assertTrue(Game.savedConfig().get("enableOverlay").getAsBoolean());
        // Key and button share one setting, so the key now disables the overlay again; the next
        // key press turns it back on.
        assertTrue(game.run("key ESCAPE", "key L", "tick").contains("Overlay §cDisabled"));
        game.run("key L", "tick");

        VortexTierOverlayClient.getCache().put("Steve", new CachedPlayerData("Steve", null, null, Map.of("vanilla", "HT3"), Map.of(), "", null, null, "", false, 0L));
        // With Steve cached, key L turns the overlay off. Reset All Settings turns it back on and
        // leaves the cache alone, so the tag shows HT3.
        game.run("player Steve", "key L", "tick", "modmenu", "click Reset All Settings", "click Done");
        assertTrue(game.run("nametag Steve").contains("\"HT3\""));
    }

    @Test
    void aDropdownChoiceIsSaved() throws Exception {
        game.run("modmenu", "click Nameplates", "click Placement");

        // The option is drawn with three leading spaces, so the text must include them to match.
        clickText(game.run("screen"), "   Left");

        // The choice is saved in lower case, while the button label reads Left.
        assertEquals("left", Game.savedConfig().get("tagPlacement").getAsString());
        assertTrue(game.run("screen").contains("\"Placement: Left\""));
    }

    @Test
    void aTypedTierColourIsSavedAndDrawnAsItsSwatch() throws Exception {
        game.run("modmenu", "click Tier Colors", "click HT1");
        // Seven backspaces clear the seven characters of the default #E8BA3A.
        for (int i = 0; i < 7; i++) game.run("key BACKSPACE");
        game.run("type #112233");

        assertEquals("#112233", Game.savedConfig().getAsJsonObject("tierColors").get("HT1").getAsString());
        // The swatch is filled with the typed colour at full alpha.
        assertTrue(game.run("screen").contains("fill 380,38 to 402,53 #FF112233"));

        game.run("click Reset Defaults");
        assertEquals("#E8BA3A", Game.savedConfig().getAsJsonObject("tierColors").get("HT1").getAsString());
        assertTrue(game.run("screen").contains("fill 380,38 to 402,53 #FFE8BA3A"));
    }

    @Test
    void resetAllSettingsRestoresTheSettings() throws Exception {
        game.run("modmenu", "click Show in Tab List", "click Reset All Settings");

        assertTrue(Game.savedConfig().get("showTiersInPlayerList").getAsBoolean());
        assertTrue(game.run("screen").contains("\"Show in Tab List: §aON\""));
    }

    @Test
    void doneSavesAndReturnsToTheScreenBefore() throws Exception {
        // The second modmenu opens the settings again over the first, which was left on its Search
        // tab.
        game.run("modmenu", "click Search Player", "modmenu");
        // Deleting the file shows that Done writes it.
        Files.delete(Game.configFile());

        assertTrue(game.run("click Done").contains("[screen] Vortex Tier Overlay"));
        assertTrue(Files.exists(Game.configFile()));
        assertTrue(game.run("screen").contains("\"§eSearch Player\""), "the first screen, on its Search tab");
        assertTrue(game.run("click Done").contains("[screen] closed"));
    }

    @Test
    void openWebOpensItsAddress() throws Exception {
        // The host prints the opened address as a web line.
        assertTrue(game.run("modmenu", "click Open Web").contains("[web] Opened https://tierlist.example"));
    }

    /** Clicks where the screen printout shows a text drawn. */
    private static void clickText(String screen, String text) throws Exception {
        // Finds the x and y of the drawn text in the printout; the text is quoted, so any regex
        // characters in it match literally.
        Matcher drawn = Pattern.compile("text (\\d+),(\\d+) #\\w+ \"" + Pattern.quote(text) + "\"").matcher(screen);
        // The printout is the failure message, so a failure shows what was drawn instead.
        assertTrue(drawn.find(), screen);
        game.run("click " + drawn.group(1) + " " + drawn.group(2));
    }
}

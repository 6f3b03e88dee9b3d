/*
 * End-to-end lookups. A tier API server on a free port is started once for the class, and the mod
 * runs inside the host through Game. Each test drives the host with commands such as join, player
 * and tick, then checks the printed nametag or screen lines. Lookups finish in the background, so
 * results are polled with runUntil. After each test the players file, blacklists, settings and
 * coordinator go back to their starting state.
 */
package com.valdanix.v1_21;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.TierCache;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lookups against the stand-in tier API, through the mod as the stand-in host starts it. */
class TierLookupTest {
    private static final String STEVE = "\"Steve\" \" | \"#938BA0 \"\\uE001\"@vortex-tier-overlay:gamemode_icons_normal \" \" \"HT3\"#F89F5A \" | #12\"#C6B8E6";
    private static Game game;
    private static String players;

    @BeforeAll
    static void start() throws Exception {
        // startApi sets the origin properties first, because Game's setup must happen before the
        // mod's classes load.
        Game.startApi();
        // Kept so that reset can write back the file that some tests rewrite.
        players = Files.readString(Game.players());
        game = new Game();
    }

    @AfterEach
    void reset() throws Exception {
        // The two escapes close up to two stacked screens before leaving the server.
        game.run("key ESCAPE", "key ESCAPE", "leave");
        Files.writeString(Game.players(), players);
        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
        // The blacklists are emptied by hand because resetToDefaults keeps them.
        config.playerBlacklist.clear();
        config.serverBlacklist.clear();
        config.resetToDefaults();
        VortexTierOverlayClient.getCoordinator().clearAll();
    }

    /**
     * This is the exact printout of an undecorated nametag, so assertEquals fails if anything is
     * appended to the name.
     */
    private static String plain(String name) {
        return "\"" + name + "\"" + System.lineSeparator();
    }

    @Test
    void theJoinScanLooksUpTheTabListAndNametagsShowWhatTheSettingsSay() throws Exception {
        // Nineteen ticks after joining are not enough for a lookup: the scan fires on the
        // twentieth tick, which the single tick below supplies.
        game.run("join play.example", "player Steve", "player Alex", "player Notch", "tick 19", "wait 200");
        assertEquals(plain("Steve"), game.run("nametag Steve"));

        game.run("tick");

        assertTrue(game.runUntil("nametag Steve", "HT3").contains(STEVE));
        assertTrue(game.run("nametag Alex").contains("\"LT4\"#655B79 \" | #57\""));
        // Notch's tag carries only the rank, with no tier part between it and the name.
        assertTrue(game.run("nametag Notch").contains("\"Notch\" \" | #240\"#C6B8E6"));
        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
        config.showRegion = true;
        config.showPoints = true;
        config.showTitle = true;
        // Region, points and title follow the rank, in that order.
        assertTrue(game.run("nametag Steve").contains("\" | #12\"#C6B8E6 \" | EU\"#FF7777 \" | 340pts\"#FFAA00 \" (Combat Ace)\"#55FFFF"));
    }

    @Test
    void aNameTheApiDoesNotKnowStaysPlainAndIsNotAskedForAgain() throws Exception {
        game.run("join", "player Bob", "tick 20");
        TierCache cache = VortexTierOverlayClient.getCache();
        // Bob's unranked answer arrives in the background, and the lower-case key below finds it
        // because names are matched ignoring case.
        for (int i = 0; i < 100 && !cache.contains("Bob"); i++) game.run("wait 50");
        assertFalse(cache.getIfFresh("bob", 0L).isRanked());

        Files.writeString(Game.players(), players.replace("\"Ghost\"", "\"Bob\", \"tier\": \"LT1\""));
        // Bob would now be LT1, yet after rejoining and two scans' worth of ticks, his stored
        // unranked answer still stands.
        game.run("leave", "join", "player Bob", "tick 40", "wait 300");

        assertEquals(plain("Bob"), game.run("nametag Bob"));
    }

    @Test
    void aPlayerWhoJoinsLaterIsPickedUpByTheNextScan() throws Exception {
        game.run("join", "player Steve", "tick 20");
        game.runUntil("nametag Steve", "HT3");

        // Scans repeat every 20 ticks. Steve's scan ran at tick 20, so after Alex is added, tick
        // 19 reaches tick 39 with no scan, and the next single tick reaches 40.
        game.run("player Alex", "tick 19", "wait 300");
        assertEquals(plain("Alex"), game.run("nametag Alex"));

        game.run("tick");
        assertTrue(game.runUntil("nametag Alex", "LT4").contains("LT4"));
    }

    @Test
    void blacklistedPlayersAndServersAreSkipped() throws Exception {
        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
        config.playerBlacklist.add("alex");
        config.serverBlacklist.add("blocked.example");

        game.run("join blocked.example", "player Steve", "tick 40", "wait 300");
        assertEquals(plain("Steve"), game.run("nametag Steve"));

        // This joins another server without leaving first; the blacklisted Alex never enters the
        // cache, while Steve does.
        game.run("join play.example", "player Steve", "player Alex", "tick 20");
        game.runUntil("nametag Steve", "HT3");
        assertFalse(VortexTierOverlayClient.getCache().contains("Alex"));
    }

    @Test
    void clearCacheAsksForEveryoneAgain() throws Exception {
        game.run("join", "player Steve", "tick 20");
        game.runUntil("nametag Steve", "HT3");
        Files.writeString(Game.players(), players.replace("\"vanilla\": \"HT3\"", "\"vanilla\": \"LT1\""));

        // No tick is run after this, so the new LT1 shows up without waiting for a scan.
        VortexTierOverlayClient.clearCache();

        assertTrue(game.runUntil("nametag Steve", "LT1").contains("\"LT1\"#D56355"));
    }

    @Test
    void searchOpensTheFoundPlayersProfileWithTheSkinTheSessionServiceNames() throws Exception {
        // Opens the settings, switches to the search tab, types into the username field and starts
        // the lookup.
        game.run("join", "modmenu", "click Search Player", "click Username", "type Steve", "click Lookup Player Profile");

        String profile = game.runUntil("screen", "/skins/Steve.png");

        assertTrue(profile.contains("[screen] Steve's profile"), profile);
        assertTrue(profile.contains("\"Region: \"#FFFFFF \"EU\"#FF5555"));
        assertTrue(profile.contains("\"Points: \"#FFFFFF \"340 (Combat Ace)\"#FFAA00"));
        assertTrue(profile.contains("\"Global rank: \"#FFFFFF \"#12\"#FFAA00"));
        assertTrue(profile.contains("\" Pot: \"#FF5555 \"RHT1\"#A2D6FF"));
        assertTrue(profile.contains("\" Axe: \"#55FF55 \"N/A\"#D6D0DC"));
        // startApi pointed vortex.mojangOrigin at the same server, so the skin address is built on
        // it.
        assertTrue(profile.contains("\"skin " + System.getProperty("vortex.mojangOrigin") + "/skins/Steve.png\""));
    }

    @Test
    void searchSaysWhenNoPlayerIsFoundAndAnEmptyFieldDoesNothing() throws Exception {
        // Enter on an empty field starts nothing: after 200 ms, no fetching status appears.
        game.run("join", "modmenu", "click Search Player", "key ENTER", "wait 200");
        assertFalse(game.run("screen").contains("Fetching"));

        game.run("click Username", "type Nobody", "key ENTER");

        assertTrue(game.runUntil("screen", "Player not found").contains("\"Player not found on Vortex Tiers\""));
    }
}

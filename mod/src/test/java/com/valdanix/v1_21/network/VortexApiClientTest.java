/*
 * Calls fetchPlayer directly, blocking on join(), and checks the parsed fields and the
 * getLastError message. startApi runs before the client is built, so the origin property is
 * already set.
 */
package com.valdanix.v1_21.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.Game;
import com.valdanix.v1_21.logic.TierCache.CachedPlayerData;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client against the stand-in tier API, which answers with the test players as written. */
class VortexApiClientTest {
    private static VortexApiClient client;

    @BeforeAll
    static void start() throws Exception {
        Game.startApi();
        client = new VortexApiClient();
    }

    @Test
    void aTopLevelProfileGivesItsTiersRetiredModesPointsAndTitle() {
        // A padded, lower-case name still finds Steve, and username takes the API's spelling.
        CachedPlayerData steve = client.fetchPlayer(" steve ").join();

        assertEquals("Steve", steve.username);
        assertEquals("8667ba71-b85a-4004-af54-457a9734eed7", steve.uuid);
        assertEquals("HT3", steve.tier);
        assertEquals(Map.of("vanilla", "HT3", "sword", "LT2", "pot", "HT1"), steve.tiers);
        // Pot is HT1 in tiers but retired, so it is formatted as RHT1.
        assertEquals("RHT1", steve.formattedTierFor("pot"));
        assertEquals("eu", steve.region);
        assertEquals(12, steve.overallRank);
        assertEquals(340, steve.points);
        assertEquals("Combat Ace", steve.title);
        // A successful lookup leaves Online as the status.
        assertEquals("Online", client.getLastError());
    }

    @Test
    void nestedDataAndTheRankAliasesAreRead() {
        CachedPlayerData alex = client.fetchPlayer("Alex").join();
        CachedPlayerData notch = client.fetchPlayer("Notch").join();
        CachedPlayerData herobrine = client.fetchPlayer("Herobrine").join();

        assertEquals("Alex", alex.username);
        // Regions come back as the API writes them: NA here, eu for Steve.
        assertEquals("NA", alex.region);
        assertEquals(57, alex.overallRank);
        assertEquals("LT4", alex.tierFor("vanilla"));
        assertEquals("HT5", notch.tier);
        assertEquals(240, notch.overallRank);
        assertTrue(notch.retired);
        // Notch and Herobrine give their rank under other field names, which are read as aliases.
        assertEquals(3, herobrine.overallRank);
    }

    @Test
    void aProfileWithNeitherTierNorRankGivesNothing() {
        assertNull(client.fetchPlayer("Ghost").join());
        // Ghost's profile parses but has neither tier nor rank, so null comes back with this
        // message.
        assertEquals("Player data contained no tier or rank", client.getLastError());
    }

    @Test
    void anHttpErrorIsReportedByGetLastError() {
        assertNull(client.fetchPlayer("Nobody").join());
        assertEquals("Player lookup HTTP 404", client.getLastError());
    }
}

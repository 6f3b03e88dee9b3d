/*
 * Tests CachedPlayerData's gamemode lookups, retired prefixing and ranked check, and how TierCache
 * keys names.
 */
package com.valdanix.v1_21.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.logic.TierCache.CachedPlayerData;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TierCacheTest {
    /**
     * Only the tiers, retirement, rank and points vary; the name and region are fixed.
     */
    private static CachedPlayerData player(String tier, Map<String, String> tiers, Map<String, Boolean> retiredModes, Integer rank, Integer points, boolean retired) {
        return new CachedPlayerData("Steve", null, tier, tiers, retiredModes, "eu", rank, points, "", retired, 0L);
    }

    @Test
    void eachNetherSpellingFindsTheFirstRealTierAmongTheAliases() {
        CachedPlayerData data = player(null, Map.of("nethop", "-", "neth", " lt1 ", "pot", "HT2"), Map.of(), null, null, false);

        // NethPot and netherite op both resolve to the nether aliases. nethop holds - and counts
        // as no tier, so neth's value is used, trimmed, and formattedTierFor upper-cases it.
        assertEquals("lt1", data.tierFor("NethPot"));
        assertEquals("LT1", data.formattedTierFor("netherite op"));
        assertEquals("HT2", data.tierFor("pot"));
        // A mode with no alias and a null mode both give N/A.
        assertEquals("N/A", data.tierFor("sword"));
        assertEquals("N/A", data.formattedTierFor(null));
    }

    @Test
    void retiredTiersGetTheRPrefixOnce() {
        CachedPlayerData perMode = player(null, Map.of("nethpot", "ht3", "sword", "RLT2"), Map.of("neth", true), null, null, false);
        CachedPlayerData everyMode = player(null, Map.of("sword", "RLT2", "axe", "HT4"), Map.of(), null, null, true);

        assertTrue(perMode.retiredFor("nethop"));
        // Retirement recorded under neth applies to the nethop spelling. A tier that is stored
        // with an R already does not count as retired and never gets a second R.
        assertEquals("RHT3", perMode.formattedTierFor("nethop"));
        assertFalse(perMode.retiredFor("sword"));
        assertEquals("RLT2", everyMode.formattedTierFor("sword"));
        assertEquals("RHT4", everyMode.formattedTierFor("axe"));
    }

    @Test
    void rankedNeedsPointsARankOrARealTier() {
        assertFalse(CachedPlayerData.unranked("Bob").isRanked());
        // Zero points, a - top tier and N/A mode tiers do not count; any one positive sign does.
        assertFalse(player("-", Map.of("sword", "N/A"), Map.of(), null, 0, false).isRanked());
        assertTrue(player(null, Map.of(), Map.of(), null, 5, false).isRanked());
        assertTrue(player(null, Map.of(), Map.of(), 40, null, false).isRanked());
        assertTrue(player("HT5", Map.of(), Map.of(), null, null, false).isRanked());
        assertTrue(player(null, Map.of("sword", "-", "mace", "LT3"), Map.of(), null, null, false).isRanked());
    }

    @Test
    void namesAreKeptIgnoringCaseAndSpaces() {
        TierCache cache = new TierCache(1000, 0L);
        CachedPlayerData data = CachedPlayerData.unranked("Steve");

        // Names are stored trimmed and ignoring case, so both STEVE and steve find the entry.
        cache.put(" Steve ", data);

        assertTrue(cache.contains("STEVE"));
        assertEquals(data, cache.getIfFresh("steve", 0L));
    }
}

/*
 * Drives the host to check that tab-list lines carry Steve's decorated name. After Show in Tab
 * List is switched off, one line must be exactly the plain quoted name.
 */
package com.valdanix.v1_21.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdanix.v1_21.Game;

import org.junit.jupiter.api.Test;

class PlayerListHudMixinTest {
    @Test
    void tabListNamesCarryTheTierOnlyWhileShowInTabListIsOn() throws Exception {
        Game.startApi();
        Game game = new Game();
        game.run("join", "player Steve", "tick 20");

        assertTrue(game.runUntil("tab", "HT3").contains("\"Steve\" \" | \"#938BA0 \"\\uE001\"@vortex-tier-overlay:gamemode_icons_normal \" \" \"HT3\"#F89F5A"));

        game.run("modmenu", "click Show in Tab List", "key ESCAPE");

        assertTrue(game.run("tab").lines().anyMatch("\"Steve\""::equals));
    }
}

/*
 * Runs the mod alone, without the city integration, to check three things: a strict city
 * requirement makes drops fail, failed automatic drops retry or are written off depending on
 * failedDropBehavior, and without the requirement drops still land on plain terrain.
 */
package com.telvara.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Without Lost Cities (its API access stays once set in a JVM, so this class never loads it). */
class DeceasedAirdropsWithoutLostCitiesTest extends AirdropHost {
    {
        // Runs for each test instance before the test body, so start sees only this mod.
        mods = new String[] {MOD};
    }

    @Test
    void strictCityRequirementFailsAndFailedLandingsRetryOrAreDestroyed() throws Exception {
        // The interval is 1200 ticks with no warning and a retry after 200 ticks. Failures at 1200
        // and 1400 each reschedule 10 seconds on; under destroyed, the failure at 1600 restarts
        // the full minute.
        start("[schedule]\nintervalMinutes = 1\nwarningSeconds = 0\nfailedDropRetrySeconds = 10\n"
                + "[drop]\nrequireCityLocation = true\n");
        run("join Alex 0 0");
        assertEquals("[failed] Could not find a safe global-race location.\n", run("deaddrop summon"));
        assertEquals("[broadcast] [DeadDrop Radio] No safe landing zone found. The aircraft is circling for another"
                + " approach.\nGame time 1200\n", run("tick 1200"));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 0m 10s | Active crates: 0 |"));
        assertEquals("Game time 1400\n", run("tick 200"));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 0m 10s | Active crates: 0 |"));
        run("deaddrop config failedbehavior destroyed");
        assertEquals("[broadcast] [DeadDrop Radio] Signal lost. The supply shipment was destroyed upon landing."
                + " No supplies were recovered.\nGame time 1600\n", run("tick 200"));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 1m 0s | Active crates: 0 |"));
    }

    @Test
    void withoutTheStrictRequirementDropsFallBackToTerrain() throws Exception {
        start("");
        run("join Alex 0 0");
        assertTrue(run("deaddrop summon").endsWith(
                "\nAnonymous global-race airdrop summoned at a distant safe location.\n"));
        BlockPos race = drops().get(0);
        double distance = Math.hypot(race.m_123341_(), race.m_123343_());
        assertTrue(distance >= 999.5 && distance <= 5000, race.toString());
        run("deaddrop config cityrace false", "deaddrop clear");
        assertTrue(run("deaddrop summon").endsWith("\nAirdrop summoned near a random online Overworld player.\n"));
        BlockPos near = drops().get(0);
        distance = Math.hypot(near.m_123341_(), near.m_123343_());
        // Near-player drops land 100 to 250 blocks from the only player, who stands at the origin.
        assertTrue(distance >= 100 && distance <= 250, near.toString());
    }
}

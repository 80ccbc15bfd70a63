/*
 * Tests the operator commands by typing them into the running server and comparing the exact reply
 * text. Each test starts from an empty config, which `AirdropHost` turns into defaults with the
 * weekend event off. The tests cover summoning, listing, clearing and the timer; saving and
 * refusing config edits, including format checks on list entries; path completion; and the weekend
 * event's switches. `tick` advances game time, and timed effects such as the weekend broadcasts
 * only show up on a later tick.
 */
package com.telvara.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The operator commands, the config editor and its checks, suggestions and the weekend event. */
class DeceasedAirdropsCommandsTest extends AirdropHost {
    /**
     * The fixed end of the `status` line under default settings. Tests put "Next automatic drop
     * ... | Active crates: N" in front of it.
     */
    static final String STATUS_TAIL = " | Automatic drops: global city race, 1000-5000 blocks from the nearest player"
            + " | Lost Cities: distant city-first challenge with safe-terrain fallback | Failed landing: retry"
            + " | Attempts per online player: 128\n";

    @Test
    void operatorCommandsAndTheAirdropAlias() throws Exception {
        start("");
        // Before anyone joins, a summon has no player to target.
        assertEquals("[failed] No eligible player is online in the Overworld.\n", run("deaddrop summon"));
        run("join Alex 0 0", "join Bob 300 300");
        // Bob, running commands through `as`, sees both `deaddrop` and `airdrop` as unknown
        // commands.
        assertEquals("[error] Unknown command: deaddrop\n", run("as Bob deaddrop status"));
        assertEquals("[error] Unknown command: airdrop\n", run("as Bob airdrop"));
        String help = run("deaddrop help");
        assertTrue(help.startsWith("DeadDrop operator commands\n/deaddrop summon [player] | summonat <x> <z>"));
        // A bare `airdrop` prints the same help as `deaddrop help`.
        assertEquals(help, run("airdrop"));

        assertTrue(run("deaddrop summon").endsWith(
                "\nAnonymous global-race airdrop summoned at a distant safe location.\n"));
        // At this point the only active drop is the anonymous race drop.
        BlockPos race = drops().get(0);
        assertTrue(run("airdrop summon Alex").endsWith("\nAirdrop summoned near Alex.\n"));
        List<BlockPos> added = new ArrayList<>(drops());
        // Removing the race drop isolates Alex's drop. Its distance from the origin, where Alex
        // joined, must fall between 150 and 1000.
        added.remove(race);
        double fromAlex = Math.hypot(added.get(0).m_123341_(), added.get(0).m_123343_());
        assertTrue(fromAlex >= 150 && fromAlex <= 1000, added.toString());
        // The race drop must be at least 999.5 blocks from both Alex at (0,0) and Bob at
        // (300,300), which matches the 1000-block minimum in the status text.
        assertTrue(Math.hypot(race.m_123341_(), race.m_123343_()) >= 999.5
                && Math.hypot(race.m_123341_() - 300, race.m_123343_() - 300) >= 999.5, race.toString());
        assertEquals("[broadcast] [Airdrop] A supply drop landed at X 40, Y 64, Z 40! The crate expires in 20 minutes."
                + " First survivor there gets it!\nAirdrop summoned near X 40, Z 40.\n", run("deaddrop summonat 40 40"));
        // Exactly three drops are listed: the race drop, Alex's drop and the one at 40 40.
        assertTrue(run("deaddrop list").matches("Active airdrops:\n(- X -?\\d+, Y 64, Z -?\\d+\n){3}"));
        assertTrue(run("deaddrop list").contains("- X 40, Y 64, Z 40\n"));

        // Near Sea, far out at -100000, no location qualifies; `summonat` there reports that no
        // ground was found within 32 blocks.
        run("join Sea -100000 0");
        assertEquals("[failed] Could not find a safe drop location. Try again elsewhere.\n", run("deaddrop summon Sea"));
        run("deaddrop config add drop.blacklistedBiomes plains");
        // Once plains is blacklisted, the area around Alex no longer yields a drop location.
        assertEquals("[failed] Could not find a safe drop location. Try again elsewhere.\n", run("deaddrop summon Alex"));
        assertEquals("[failed] Could not find solid ground within 32 blocks of those coordinates.\n",
                run("deaddrop summonat -100000 0"));
        // 1200 ticks take the timer from 60m to 59m 0s, so 20 ticks count as one second.
        run("tick 1200");
        assertEquals("Next automatic drop: 59m 0s | Active crates: 3" + STATUS_TAIL, run("deaddrop status"));
        assertEquals("Airdrop timer reset. Next drop is in 60 minutes.\n", run("deaddrop reset"));
        assertEquals("Next automatic drop: 60m 0s | Active crates: 3" + STATUS_TAIL, run("airdrop status"));
        // Clearing removes the crate block and its label stand along with the list entries.
        assertEquals("Removed 3 active airdrop crate(s).\n", run("deaddrop clear"));
        assertEquals("minecraft:air", block(new BlockPos(40, 64, 40)));
        assertTrue(labels().isEmpty());
        assertEquals("There are no active airdrops.\n", run("deaddrop list"));
    }

    @Test
    void configEditorSavesEachChange() throws Exception {
        start("");
        assertTrue(run("deaddrop config").startsWith("DeadDrop live configuration\n"
                + "Schedule: ON | every 60m | warning 60s | minimum players 1 | failure retry/60s\n"));
        assertEquals(run("deaddrop config"), run("deaddrop config show"));
        assertTrue(run("deaddrop config help").startsWith("DeadDrop configuration commands\n"));
        // Paths are shown ten pages at a time, starting with the schedule settings; asking for
        // page 11 fails.
        assertTrue(run("deaddrop config paths").startsWith("DeadDrop configuration paths — page 1/10\n"
                + "schedule.enabled = true\nschedule.intervalMinutes = 60\n"));
        assertTrue(run("deaddrop config paths 2").contains("drop.cityChallengeMinimumDistance = 1000\n"));
        assertEquals("[failed] There are only 10 DeadDrop configuration pages.\n", run("deaddrop config paths 11"));
        // Path lookup ignores case: `TRINKETS.ALLOWEDITEMS` resolves to `trinkets.allowedItems`.
        assertTrue(run("deaddrop config get TRINKETS.ALLOWEDITEMS").startsWith(
                "trinkets.allowedItems = 12 entries\nDefault: 12 entries\n1. artifacts:antidote_vessel\n"));

        // The lowercase path is saved under its canonical casing. Changing the interval resets the
        // timer, so `status` then shows 45m.
        assertEquals("DeadDrop setting saved: schedule.intervalMinutes = 45 (automatic timer reset)\n",
                run("deaddrop config set schedule.intervalminutes 45"));
        assertTrue(configFile().contains("intervalMinutes = 45"));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 45m 0s"));
        // Reset restores the default 60 and marks it as `(default)` in the reply.
        assertEquals("DeadDrop setting saved: schedule.intervalMinutes = 60 (default) (automatic timer reset)\n",
                run("deaddrop config reset schedule.intervalMinutes"));
        assertTrue(configFile().contains("intervalMinutes = 60"));
        // List values are split on commas and may be quoted or not; the file stores them as a
        // quoted TOML array.
        assertEquals("DeadDrop setting saved: drop.blacklistedBiomes = 2 entries\n",
                run("deaddrop config set drop.blacklistedBiomes minecraft:plains, \"minecraft:desert\""));
        assertTrue(configFile().contains("blacklistedBiomes = [\"minecraft:plains\", \"minecraft:desert\"]"));
        // `add` appends to the end of the list, taking it from 12 to 13 entries after
        // `nameless_trinkets:sleeping_pills`.
        assertEquals("DeadDrop setting saved: trinkets.allowedItems = 13 entries\n",
                run("deaddrop config add trinkets.allowedItems minecraft:shield"));
        assertTrue(configFile().contains("\"nameless_trinkets:sleeping_pills\", \"minecraft:shield\"]"));
        assertEquals("DeadDrop setting saved: trinkets.allowedItems = 12 entries\n",
                run("deaddrop config remove trinkets.allowedItems artifacts:flippers"));
        assertFalse(configFile().contains("artifacts:flippers"));
        assertEquals("DeadDrop setting saved: automatic interval = 5 minutes (automatic timer reset)\n",
                run("deaddrop config interval 5"));
        assertTrue(configFile().contains("intervalMinutes = 5\n"));
        // `minimumdistance` writes both the city-challenge minimum and the minimum distance from
        // any player.
        assertEquals("DeadDrop setting saved: minimum race distance = 2000 blocks\n",
                run("deaddrop config minimumdistance 2000"));
        assertTrue(configFile().contains("cityChallengeMinimumDistance = 2000")
                && configFile().contains("minimumDistanceFromAnyPlayer = 2000"));
        assertEquals("DeadDrop setting saved: failed-landing behavior = destroyed\n",
                run("deaddrop config failedbehavior destroyed"));
        assertTrue(configFile().contains("failedDropBehavior = \"destroyed\""));
    }

    @Test
    void configEditorRefusals() throws Exception {
        start("");
        // This snapshot is compared with the file at the end, to show that no refused command
        // wrote anything.
        String before = configFile();
        assertEquals("[failed] Unknown DeadDrop setting 'schedule.nope'. Use /deaddrop config paths to list every"
                + " setting.\n", run("deaddrop config get schedule.nope"));
        assertEquals("[failed] Use a whole number for this setting.\n",
                run("deaddrop config set schedule.intervalMinutes soon"));
        assertEquals("[failed] Use true or false for this setting.\n", run("deaddrop config set schedule.enabled yes"));
        // 0 is refused as outside the allowed range for the interval.
        assertEquals("[failed] That value is not valid for schedule.intervalMinutes. Use /deaddrop config get"
                + " schedule.intervalMinutes to see its current and default values.\n",
                run("deaddrop config set schedule.intervalMinutes 0"));
        assertEquals("[failed] That entry is already in trinkets.allowedItems.\n",
                run("deaddrop config add trinkets.allowedItems artifacts:flippers"));
        assertEquals("[failed] That entry was not found in trinkets.allowedItems.\n",
                run("deaddrop config remove trinkets.allowedItems minecraft:shield"));
        assertEquals("[failed] schedule.intervalMinutes is not a list setting.\n",
                run("deaddrop config add schedule.intervalMinutes 5"));
        // The distance shortcuts are checked against the current opposite bound, 5000 for the
        // maximum and 1000 for the minimum.
        assertEquals("[failed] Minimum distance cannot be greater than the current maximum of 5000 blocks.\n",
                run("deaddrop config minimumdistance 6000"));
        assertEquals("[failed] Maximum distance cannot be less than the current minimum of 1000 blocks.\n",
                run("deaddrop config maximumdistance 900"));
        // This refusal comes as `[error]` from argument parsing, which caps the value at 5, not as
        // a `[failed]` config check.
        assertEquals("[error] Integer must not be more than 5, found 6\n", run("deaddrop config medicalslots 6"));
        assertEquals(before, configFile());
    }

    @Test
    void configChecksOfEntriesTimeZonesOverridesAndFailedBehaviour() throws Exception {
        start("");
        // Each bad entry is refused. A bonus entry needs an id and three numbers: none of 0, a
        // first number above the second, a last 0, text in place of a number, a missing field, or
        // an uppercase id is accepted. Ammo overrides refuse `legendary`, gun overrides refuse
        // `exotic`, and both need a `|rarity` part.
        for (String refused : List.of("bonusLoot.entries minecraft:tnt|0|2|1", "bonusLoot.entries minecraft:tnt|3|2|1",
                "bonusLoot.entries minecraft:tnt|1|2|0", "bonusLoot.entries minecraft:tnt|1|x|1",
                "bonusLoot.entries minecraft:tnt|1|2", "bonusLoot.entries Bad:Id|1|2|1",
                "gunsAndAmmo.ammoRarityOverrides tacz:9mm|legendary", "gunsAndAmmo.ammoRarityOverrides tacz:9mm",
                "gunsAndAmmo.gunRarityOverrides tacz:glock_17|exotic", "gunsAndAmmo.gunRarityOverrides Bad:Id|rare")) {
            assertTrue(run("deaddrop config add " + refused).startsWith("[failed] That entry has the wrong format for "),
                    refused);
        }
        // An unknown time zone and an unknown failure behavior are refused as invalid values.
        for (String refused : List.of("weekendEvent.timeZone Mars/Olympus", "schedule.failedDropBehavior explode")) {
            assertTrue(run("deaddrop config set " + refused).startsWith("[failed] That value is not valid for "));
        }
        // Rarity and behavior values are accepted in any case, such as `Rare` or `DESTROYED`.
        for (String accepted : List.of("add bonusLoot.entries minecraft:tnt|1|2|1",
                "add gunsAndAmmo.ammoRarityOverrides tacz:9mm|Rare", "add gunsAndAmmo.gunRarityOverrides tacz:m4a1|legendary",
                "set weekendEvent.timeZone Europe/Berlin", "set schedule.failedDropBehavior DESTROYED")) {
            assertTrue(run("deaddrop config " + accepted).startsWith("DeadDrop setting saved: "), accepted);
        }
        // `validate` is read after the bonus entry and both overrides above have been saved.
        String validate = run("deaddrop validate");
        assertTrue(validate.contains("\nGun tiers: Common 1, Uncommon 2, Rare 3, Legendary 10\n"
                + "Ammo tiers: Common 2, Uncommon 2, Rare 6, Exotic 2\n"), validate);
        assertTrue(run("deaddrop status").contains(" | Failed landing: destroyed | "));
        // With the event forced and enabled, `event` reports the Berlin time zone saved above.
        assertTrue(run("deaddrop config weekendenabled true", "deaddrop config weekendforced true", "deaddrop event")
                .endsWith("Time zone: Europe/Berlin\nforced active until disabled in config\n"));
    }

    @Test
    void suggestionsOfConfigPaths() throws Exception {
        start("");
        String drop = run("complete deaddrop config get drop.");
        assertTrue(drop.startsWith("Completions: drop.minimumDistance, drop.maximumDistanceBlocks, "), drop);
        // All 22 paths under `drop.` are offered.
        assertEquals(22, drop.split(", ").length);
        // `set` and `reset` give the same suggestions.
        assertEquals(run("complete deaddrop config set drop.c"), run("complete deaddrop config reset drop.c"));
        assertEquals("Completions: drop.cityChallengeEnabled, drop.cityChallengeMinimumDistance, "
                + "drop.cityChallengeMaximumDistance, drop.crateBlock\n", run("complete deaddrop config set drop.c"));
        // `add` offers only list settings; `remove` gives nothing under `schedule.`, where no list
        // setting shows up.
        assertEquals("Completions: trinkets.allowedItems\n", run("complete deaddrop config add trinkets."));
        assertEquals("Completions: \n", run("complete deaddrop config remove schedule."));
    }

    @Test
    void weekendEventForcedDisabledAndItsTransitions() throws Exception {
        start("");
        // Default event text: disabled, 2x loot and rate, Los Angeles time zone.
        assertEquals("2X Weekend Event: inactive\nLoot: 2x when active | Automatic drop rate: 2x when active"
                + " | Time zone: America/Los_Angeles\ndisabled in config\n", run("deaddrop event"));
        run("join Alex 0 0", "deaddrop config weekendforced true", "deaddrop config weekendenabled true");
        // While forced and enabled, the doubled drop rate halves the 60-minute interval to 30m.
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 30m 0s"));
        assertEquals("Airdrop timer reset. Next drop is in 30 minutes.\n", run("deaddrop reset"));
        // The activation broadcast appears on the next tick, not when the settings change.
        assertEquals("[broadcast] [2X Weekend] Double airdrop loot and faster automatic drops are now active! "
                + "These bonuses run through Sunday.\nGame time 20\n", run("tick 20"));
        assertTrue(run("deaddrop event").startsWith("2X Weekend Event: ACTIVE\n"));
        assertEquals("[broadcast] [2X Weekend Airdrop] A supply drop landed at X 40, Y 64, Z 40! Weekend total: 2X loot!"
                + " The crate expires in 20 minutes. First survivor there gets it!\nAirdrop summoned near X 40, Z 40.\n",
                run("deaddrop summonat 40 40"));
        // The label stand and the crate name both reflect the active event.
        assertEquals("2X CITY AIRDROP", labels().get(0).getCustomName().getString());
        assertEquals("DeadDrop Military Airdrop (2X Loot)", crate(new BlockPos(40, 64, 40)).m_5446_().getString());
        run("deaddrop config weekendfaster false");
        // With faster drops off, changing the multiplier resets the timer to the plain 60m.
        assertTrue(run("deaddrop config weekendmultiplier 3", "deaddrop status").endsWith(
                "(automatic timer reset)\nNext automatic drop: 60m 0s | Active crates: 1" + STATUS_TAIL));
        run("deaddrop config weekendenabled false");
        // Disabling the event triggers the end broadcast on the following tick.
        assertEquals("[broadcast] [2X Weekend] The weekend airdrop bonus has ended. Normal loot and timing have resumed."
                + "\nGame time 40\n", run("tick 20"));
        run("deaddrop config weekendannouncements false", "deaddrop config weekendenabled true");
        // With announcements off, turning the event back on gives no broadcast, only the game
        // time.
        assertEquals("Game time 60\n", run("tick 20"));
        // Loot follows the new multiplier of 3, while the rate stays normal because faster drops
        // are off.
        assertTrue(run("deaddrop event").startsWith("2X Weekend Event: ACTIVE\nLoot: 3x when active | Automatic drop"
                + " rate: normal"));

        run("deaddrop config weekendforced false");
        // Without forcing, the state depends on the real clock. So the test accepts either a time
        // until the end or a time until the start, as days and hours or as hours and minutes.
        boolean active = run("deaddrop event").startsWith("2X Weekend Event: ACTIVE");
        assertTrue(run("deaddrop event").matches("(?s).*\n" + (active ? "ends" : "starts")
                + " in (\\d+d \\d+h|\\d+h \\d+m)\n"));
    }
}

/*
 * Drives the DeadDrop operator commands end to end through DeadDropHost. Each test starts a server
 * in a fresh temporary directory and sends console lines such as join, tick, as and complete, then
 * checks the printed replies, the saved config file and the world. Landing coordinates are pulled
 * out of replies with DeadDropHost.landings and checked against distance bands. Refusals are
 * recognised by their "[failed]" or "[error]" prefixes. Every test assigns the shared host field,
 * and the @AfterEach hook closes it so no server outlives its test.
 */
package com.telvara.airdrops;

import static com.telvara.airdrops.DeadDropHost.has;
import static com.telvara.airdrops.DeadDropHost.lacks;
import static com.telvara.airdrops.DeadDropHost.landings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /deaddrop commands, the config editor and suggestions. */
class DeadDropCommandsTest {
    @TempDir
    Path dir;
    /**
     * Assigned by each test. It stays null if DeadDropHost.start throws, which is why stop checks
     * for null before closing.
     */
    private DeadDropHost host;

    @AfterEach
    void stop() throws IOException {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Takes only the first announced landing and applies Math.hypot to the two values read by
     * m_123341_ and m_123343_. It allows one block of slack on each side, so a band of 150..1000
     * accepts 149..1001, and the whole reply becomes the failure message.
     */
    private static void assertDistance(String out, int minimum, int maximum) {
        BlockPos pos = landings(out).get(0);
        double distance = Math.hypot(pos.m_123341_(), pos.m_123343_());
        assertTrue(distance >= minimum - 1 && distance <= maximum + 1, out);
    }

    @Test
    void summonPlacesCratesWhereAsked() throws IOException {
        host = DeadDropHost.start(dir, "");
        // Nobody has joined yet, so a bare summon has no eligible player and must fail.
        host.expect("deaddrop summon", "[failed] No eligible player is online in the Overworld.");
        host.run("join Alex 0 0", "join Sea -20000 0");
        // The summon near the player standing at X 0, Z 0 must land between 150 and 1000 blocks
        // from that spot.
        assertDistance(host.expect("deaddrop summon Alex", "Airdrop summoned near Alex."), 150, 1000);
        // The same command near the player at X -20000 is expected to find no safe landing zone.
        host.expect("deaddrop summon Sea", "[failed] Could not find a safe drop location. Try again elsewhere.");
        // summonat lands on the exact column asked for, at Y 64 here.
        host.expect("deaddrop summonat 5 5", "Airdrop summoned near X 5, Z 5.", "landed at X 5, Y 64, Z 5!");
        // Here summonat fails instead, and the 32-block ground search appears in the message.
        host.expect("deaddrop summonat -5000 0",
                "[failed] Could not find solid ground within 32 blocks of those coordinates.");
        // A trailing unknown variant id is refused with the list of the seven accepted ids.
        host.expect("deaddrop summonat 9 9 tank", "[failed] Unknown variant. Use: common, food, medical, "
                + "construction, weapons, military, rare");
        // With the word variant, an unknown id gets the short message, while weapons_ammo is
        // accepted for the Weapons / Ammo variant.
        host.expect("deaddrop summon variant tank", "[failed] Unknown variant.");
        host.expect("deaddrop summon variant weapons_ammo", "Weapons / Ammo airdrop summoned.",
                "A Weapons / Ammo supply drop landed");
        // Three crates stand: the one near the player, the one at X 5, Z 5 and the Weapons / Ammo
        // drop. The three failed summons added none.
        host.expect("deaddrop status", "Active crates: 3");
        // Once plains is on the biome blacklist, the summon near the same player that succeeded
        // above no longer finds a spot.
        host.run("deaddrop config add drop.blacklistedBiomes plains");
        host.expect("deaddrop summon Alex", "[failed] Could not find a safe drop location.");
    }

    @Test
    void summonWithoutPlayerUsesGlobalRaceOrNearbyDrop() throws IOException {
        host = DeadDropHost.start(dir, "");
        host.run("join Alex 0 0");
        // With no player argument and long range on by default, the drop goes to a spot 1000 to
        // 5000 blocks out.
        String out = host.expect("deaddrop summon",
                "Anonymous global-race airdrop summoned at a distant safe location.");
        assertDistance(out, 1000, 5000);
        // Turning long range off switches both the status text and the next summon to the 100-250
        // block band around a random player.
        host.expect("deaddrop config longrange false", "long-range global race spawning = OFF");
        host.expect("deaddrop status", "Automatic drops: 100-250 blocks from a random player");
        assertDistance(host.expect("deaddrop summon", "Airdrop summoned near a random online Overworld player."),
                100, 250);
        // With the medium distance threshold lowered to 16 blocks and long range back on, the next
        // drop reports the 1.5X reward.
        host.run("deaddrop config mediumdistance 16", "deaddrop config longrange true");
        host.expect("deaddrop summon", "Distance reward: 1.5X loot.");
        // Lowering the far threshold to 16 and setting far loot to 300 raises the reward to 3X.
        host.run("deaddrop config fardistance 16", "deaddrop config farloot 300");
        out = host.expect("deaddrop summon", "Distance reward: 3X loot.");
        // The 3X reward also shows in the name of the crate at the announced landing.
        has(host.crate(landings(out).get(0)).m_5446_().getString(), " Airdrop (3X Loot)");
    }

    @Test
    void statusListResetClearValidateEventAndOperatorsOnly() throws IOException {
        host = DeadDropHost.start(dir, "");
        // The second player joins as an operator, and the first stays a plain player.
        host.run("join Alex 0 0", "join Bea 9 9 op");
        host.expect("deaddrop help", "DeadDrop operator commands", "/deaddrop summon [player]");
        host.expect("airdrop", "DeadDrop operator commands", "The old /airdrop command remains available");
        // Both /deaddrop and /airdrop are reported as unknown to a non-operator.
        host.expect("as Alex deaddrop status", "[error] Unknown command: deaddrop");
        host.expect("as Alex airdrop help", "[error] Unknown command: airdrop");
        // The operator sees the full default status: a 60-minute timer, the 1000-5000 global race
        // band, retry on failed landing and 128 attempts per online player.
        host.expect("as Bea airdrop status", "Next automatic drop: 60m 0s | Active crates: 0 | Automatic drops: "
                + "global race, 1000-5000 blocks from the nearest player | Failed landing: retry | "
                + "Attempts per online player: 128");
        host.expect("deaddrop list", "There are no active airdrops.");
        host.run("deaddrop summonat 0 0", "deaddrop summonat 40 40");
        host.expect("deaddrop list", "Active airdrops:", "- X 0, Y 64, Z 0", "- X 40, Y 64, Z 40");
        // 1200 ticks is one minute at 20 ticks per second, so the 60m timer reads 59m 0s.
        host.run("tick 1200");
        host.expect("deaddrop status", "Next automatic drop: 59m 0s | Active crates: 2");
        host.expect("deaddrop reset", "Airdrop timer reset. Next drop is in 60 minutes.");
        host.expect("deaddrop status", "Next automatic drop: 60m 0s");
        host.expect("deaddrop clear", "Removed 2 active airdrop crate(s).");
        assertNull(host.crate(new BlockPos(0, 64, 0)));
        assertTrue(host.level().entities().stream().noneMatch(ArmorStand.class::isInstance));
        host.expect("deaddrop list", "There are no active airdrops.");

        // The default weights add up to 24+18+16+14+12+11+5 = 100.
        host.expect("deaddrop validate", "DeadDrop loot is ready.", "Variant containers: 7/7 | Fallback container: OK",
                "Effective pools: 5 weapons, 3 ammo types, 3 accessories, 6 utility items",
                "Juggernaut: 4/4 (5% beyond 4000 blocks", "Variant weights: common=24, food=18, medical=16, "
                        + "construction=14, weapons=12, military=11, rare=5");
        // Pointing the ration item and the crate block at an unregistered id makes validation
        // report missing rations and name the block, while the fallback container still reads OK.
        host.run("deaddrop config set supplies.rationItem modid:none",
                "deaddrop config set drop.crateBlock modid:none");
        host.expect("deaddrop validate", "DeadDrop loot needs attention.", "Rations: MISSING",
                "Fallback container: OK", "Fallback block: modid:none");
        // The weekend event reports inactive because DeadDropHost writes it as disabled in the
        // config.
        host.expect("deaddrop event", "2X Weekend Event: inactive", "Loot: 2x when active | Automatic drop rate: "
                + "2x when active | Time zone: America/Los_Angeles", "disabled in config");
    }

    @Test
    void configEditorChangesAreSavedToTheFile() throws IOException {
        host = DeadDropHost.start(dir, "");
        // The first summary lines reflect the defaults plus the weekend section written by
        // DeadDropHost.
        host.expect("deaddrop config", "DeadDrop live configuration",
                "Schedule: ON | every 60m | warning 60s | minimum players 1 | failure retry/60s",
                "Weekend: OFF | forced OFF | 2x loot");
        host.expect("deaddrop config help", "DeadDrop configuration commands", "List editor: add <path> <entry>");
        // Settings are paged, and page 1 of 11 holds schedule.enabled and drop.longRangeEnabled.
        host.expect("deaddrop config paths", "DeadDrop configuration paths — page 1/11", "schedule.enabled = true",
                "drop.longRangeEnabled = true", "Use /deaddrop config paths 2 for the next page.");
        // Page 2 starts with different settings, so the first setting on page 1 must not repeat
        // there.
        lacks(host.expect("deaddrop config paths 2", "page 2/11", "drop.longRangeMinimumDistance = 1000"),
                "schedule.enabled");
        // The path is matched regardless of case: bonusloot.ENTRIES resolves to bonusLoot.entries.
        // Entries take the form id|minimum|maximum|weight.
        host.expect("deaddrop config get bonusloot.ENTRIES", "bonusLoot.entries = 2 entries", "Default: 2 entries",
                "1. minecraft:iron_ingot|4|12|8", "2. minecraft:experience_bottle|2|8|3");

        host.expect("deaddrop config set schedule.intervalMinutes 45",
                "DeadDrop setting saved: schedule.intervalMinutes = 45 (automatic timer reset)");
        has(host.configFile(), "intervalMinutes = 45");
        host.expect("deaddrop status", "Next automatic drop: 45m 0s");
        // Changing the crate lifetime saves the value but must not reset the timer.
        lacks(host.expect("deaddrop config set drop.lifetimeMinutes 30", "drop.lifetimeMinutes = 30"), "timer reset");
        host.expect("deaddrop config set drop.blacklistedBiomes minecraft:plains, \"minecraft:desert\"",
                "drop.blacklistedBiomes = 2 entries");
        host.expect("deaddrop config set weekendEvent.timeZone Europe/Paris", "weekendEvent.timeZone = Europe/Paris");
        host.expect("deaddrop config set schedule.failedDropBehavior DESTROYED");
        host.expect("deaddrop config reset schedule.intervalMinutes",
                "schedule.intervalMinutes = 60 (default) (automatic timer reset)");
        // Adding one entry grows the 2 defaults to 3, and removing the iron entry leaves
        // experience_bottle and diamond in that order.
        host.expect("deaddrop config add bonusLoot.entries minecraft:diamond|1|2|3", "bonusLoot.entries = 3 entries");
        host.expect("deaddrop config remove bonusLoot.entries minecraft:iron_ingot|4|12|8", "= 2 entries");
        // The food variant has 5 default multipliers, so one more makes 6.
        host.expect("deaddrop config add variants.food.categoryChanceMultipliers GUNS|1000", "= 6 entries");
        host.expect("deaddrop config longrange false", "DeadDrop setting saved: long-range global race spawning = OFF");
        host.expect("deaddrop config weekendmultiplier 3", "weekend multiplier = 3x (automatic timer reset)");
        host.expect("deaddrop config minimumdistance 2000", "minimum race distance = 2000 blocks");
        has(host.configFile(), "intervalMinutes = 60", "lifetimeMinutes = 30",
                "blacklistedBiomes = [\"minecraft:plains\", \"minecraft:desert\"]", "timeZone = \"Europe/Paris\"",
                "failedDropBehavior = \"DESTROYED\"", "entries = [\"minecraft:experience_bottle|2|8|3\", "
                        + "\"minecraft:diamond|1|2|3\"]", "\"GUNS|1000\"]", "longRangeEnabled = false",
                "lootMultiplier = 3", "longRangeMinimumDistance = 2000", "minimumDistanceFromAnyPlayer = 2000");
        host.expect("deaddrop status", "Failed landing: destroyed");
        host.expect("deaddrop event", "Time zone: Europe/Paris");
    }

    @Test
    void configEditorRefusesBadChanges() throws IOException {
        host = DeadDropHost.start(dir, "");
        String before = host.configFile();
        // All five operations give the same message for an unknown path.
        for (String operation : new String[] {"get nope.x", "set nope.x 1", "reset nope.x", "add nope.x a",
                "remove nope.x a"}) {
            host.expect("deaddrop config " + operation, "[failed] Unknown DeadDrop setting 'nope.x'. "
                    + "Use /deaddrop config paths to list every setting.");
        }
        // Only 11 pages exist, so page 12 is refused.
        host.expect("deaddrop config paths 12", "[failed] There are only 11 DeadDrop configuration pages.");
        host.expect("deaddrop config set schedule.intervalMinutes soon",
                "[failed] Use a whole number for this setting.");
        host.expect("deaddrop config set schedule.enabled maybe", "[failed] Use true or false for this setting.");
        // Each bad value is refused. For the entries: minimum 0, minimum above maximum (3 over 2),
        // weight 0, a non-number, only three fields, and an id with spaces.
        for (String bad : new String[] {"schedule.intervalMinutes 0", "schedule.failedDropBehavior sometimes",
                "weekendEvent.timeZone Mars/Olympus", "drop.crateBlock Not A Block",
                "bonusLoot.entries minecraft:diamond|0|2|3", "bonusLoot.entries minecraft:diamond|3|2|1",
                "bonusLoot.entries minecraft:diamond|1|2|0", "bonusLoot.entries minecraft:diamond|1|x|3",
                "bonusLoot.entries minecraft:diamond|1|2", "bonusLoot.entries Bad Id|1|2|3"}) {
            // The path is the text before the first space, so the expected message names the exact
            // setting.
            String path = bad.substring(0, bad.indexOf(' '));
            host.expect("deaddrop config set " + bad, "[failed] That value is not valid for " + path
                    + ". Use /deaddrop config get " + path + " to see its current and default values.");
        }
        // Multiplier entries are refused for an unknown category, a percent above 1000, a negative
        // percent, a non-number, and a missing percent.
        for (String bad : new String[] {"lasers|50", "guns|1001", "guns|-1", "guns|x", "guns"}) {
            host.expect("deaddrop config add variants.food.categoryChanceMultipliers " + bad,
                    "[failed] That entry has the wrong format for variants.food.categoryChanceMultipliers.");
        }
        // Adding an entry that is already present is refused rather than duplicated.
        host.expect("deaddrop config add bonusLoot.entries minecraft:iron_ingot|4|12|8",
                "[failed] That entry is already in bonusLoot.entries.");
        host.expect("deaddrop config add bonusLoot.entries \"\"", "[failed] The new list entry cannot be empty.");
        host.expect("deaddrop config remove bonusLoot.entries minecraft:dirt|1|1|1",
                "[failed] That entry was not found in bonusLoot.entries.");
        host.expect("deaddrop config add schedule.enabled true", "[failed] schedule.enabled is not a list setting.");
        host.expect("deaddrop config remove schedule.enabled true", "[failed] schedule.enabled is not a list setting.");
        // Minimum and maximum distance are checked against each other's current values, 1000 and
        // 5000 by default.
        host.expect("deaddrop config minimumdistance 6000",
                "[failed] Minimum distance cannot be greater than the current maximum of 5000 blocks.");
        host.expect("deaddrop config maximumdistance 500",
                "[failed] Maximum distance cannot be less than the current minimum of 1000 blocks.");
        // These two get the "[error]" prefix instead of "[failed]": the integer argument is
        // refused before the command runs, and medicalslots allows at most 5.
        host.expect("deaddrop config interval 0", "[error]");
        host.expect("deaddrop config medicalslots 6", "[error] Integer must not be more than 5, found 6");
        assertEquals(before, host.configFile());
        // The timer and the failed-landing behaviour are untouched by all the refused attempts.
        host.expect("deaddrop status", "Next automatic drop: 60m 0s", "Failed landing: retry");
    }

    @Test
    void suggestionsOfferConfigPathsAndVariantIds() throws IOException {
        host = DeadDropHost.start(dir, "");
        // The expected text ends with "\n", so the list must end exactly there, with no extra
        // suggestions.
        host.expect("complete deaddrop config get schedule.", "Completions: schedule.enabled, "
                + "schedule.intervalMinutes, schedule.warningSeconds, schedule.minimumPlayers, "
                + "schedule.failedDropBehavior, schedule.failedDropRetrySeconds\n");
        // Suggestions match the typed prefix regardless of case and return the setting's real
        // spelling.
        host.expect("complete deaddrop config set weekendevent.t", "Completions: weekendEvent.timeZone\n");
        host.expect("complete deaddrop config add variants.me",
                "Completions: variants.medical.categoryChanceMultipliers\n");
        // remove suggests only list settings, and none are under schedule., so the list is empty.
        host.expect("complete deaddrop config remove schedule.", "Completions: \n");
        host.expect("complete deaddrop summon variant ",
                "Completions: common, food, medical, construction, weapons, military, rare\n");
        // Variant ids are filtered by the typed prefix, so m leaves medical and military.
        host.expect("complete deaddrop summonat 0 0 m", "Completions: medical, military\n");
    }
}

/*
 * Tests drive the airdrop mod through AirdropHost: start loads it with config text, and run feeds
 * host commands such as join, tick, use, take, break and the deaddrop subcommands and returns
 * their printed output. drops(), labels() and level() expose the world that results. Time counts
 * in game ticks, 1200 to a minute and 200 to ten seconds.
 */
package com.telvara.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The jobs of Deceased Airdrops as the host runs them, with Lost Cities loaded. */
class DeceasedAirdropsJobsTest extends AirdropHost {
    static final BlockPos AT_40 = new BlockPos(40, 64, 40);
    static final BlockPos AT_60 = new BlockPos(60, 64, 60);

    @Test
    void loadingWritesDefaultConfigAndRegistersCommands() throws Exception {
        // Only this test starts with null rather than config text. The checks then read the file
        // the mod writes, matching each default line as a substring, so order and neighbouring
        // lines don't matter.
        start(null);
        String file = configFile();
        for (String line : List.of("#Minutes between successful automatic airdrops.", "intervalMinutes = 60",
                "failedDropBehavior = \"retry\"", "crateBlock = \"apocalypsenow:military_storage\"",
                "\"tacz:m107|legendary\"", "timeZone = \"America/Los_Angeles\"")) {
            assertTrue(file.contains(line), line);
        }
        assertTrue(run("deaddrop").startsWith("DeadDrop operator commands\n"));
        assertEquals(run("deaddrop help"), run("airdrop help"));
    }

    @Test
    void serverStartSchedulesFirstDropAndLogsValidation() throws Exception {
        // Standard error is swapped for a buffer so the validation lines logged during start can
        // be read; finally restores it even if start throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            start("");
        } finally {
            System.setErr(err);
        }
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 60m 0s | Active crates: 0 |"));
        // The pool counts agree with the tier lines below: guns 3+2+2+9 = 16 and ammo 3+2+5+2 =
        // 12.
        assertTrue(log.toString().contains("Airdrop loot validation: ready=false, crate=apocalypsenow:military_storage,"
                + " TaCZ guns=16, ammo=12, attachments=5, jackpot guns=8, trinkets=0, MRE=false"), log.toString());
        assertTrue(log.toString().contains("Airdrop rarity tiers: guns common=3, uncommon=2, rare=2, legendary=9; "
                + "ammo common=3, uncommon=2, rare=5, exotic=2"));
        assertTrue(log.toString().contains("2x weekend event: active=false, multiplier=2x, faster drops=true, "
                + "timezone=America/Los_Angeles, disabled in config"));
    }

    @Test
    void automaticDropWarnsLandsAndReschedulesButWaitsForPlayers() throws Exception {
        start("[schedule]\nintervalMinutes = 1\nwarningSeconds = 10\nminimumPlayers = 2\n");
        run("join Alex 0 0");
        // With minimumPlayers at 2 and one player online, the warning still goes out, but at tick
        // 1200 no crate lands. The next drop moves a full minute on, shown as 1m 0s with no active
        // crate.
        assertEquals("[broadcast] [Airdrop] Supply aircraft inbound. Drop arriving in about 10 seconds.\n"
                + "Game time 1200\n", run("tick 1200"));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 1m 0s | Active crates: 0 |"));
        run("join Bob 300 300");
        assertTrue(run("tick 1200").contains("[broadcast] [Airdrop] A supply drop landed at X "));
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 1m 0s | Active crates: 1 |"));
        // The next drop is due at 2400 + 1200 = 3600, and its warning comes 200 ticks earlier:
        // nothing by 3399, the broadcast at 3400, the landing at 3600.
        assertEquals("Game time 3399\n", run("tick 999"));
        assertEquals("[broadcast] [Airdrop] Supply aircraft inbound. Drop arriving in about 10 seconds.\n"
                + "Game time 3400\n", run("tick 1"));
        assertEquals("Game time 3599\n", run("tick 199"));
        assertTrue(run("tick 1").contains("A supply drop landed"));
        assertEquals(2, drops().size());
    }

    @Test
    void expiryRemovesCrateAndLabelButAnEmptiedCrateStays() throws Exception {
        start("[drop]\nlifetimeMinutes = 1\n");
        run("join Alex 0 0", "deaddrop summonat 40 40", "deaddrop summonat 60 60", "use Alex 40 64 40");
        assertTrue(run("take Alex").matches("Took [1-9]\\d* items\n"));
        // After the m_7731_ call with AT_60 and stone, only AT_40 stays tracked and one label is
        // left, so the crate at 60 is dropped before any expiry.
        level().m_7731_(AT_60, Blocks.STONE.m_49966_(), 3);
        assertEquals("Game time 1199\n", run("tick 1199"));
        // Crates summoned at tick 0 with a one-minute lifetime expire at 1200. One tick before,
        // the emptied crate at 40 is still tracked and still the crate block, so emptying alone
        // doesn't remove it.
        assertEquals(List.of(AT_40), drops());
        assertEquals(MilitaryLoot.crateBlock(), level().m_8055_(AT_40).getBlock());
        assertEquals(1, labels().size());
        assertTrue(run("tick 1").contains("[broadcast] [Airdrop] The supply crate at X 40, Y 64, Z 40 has expired."));
        assertEquals("minecraft:air", block(AT_40));
        assertTrue(drops().isEmpty());
        assertTrue(labels().isEmpty());
    }

    @Test
    void openingFillsRestoresAndSizesTheMenu() throws Exception {
        start("");
        run("join Alex 0 0", "deaddrop summonat 40 40");
        BaseContainerBlockEntity crate = crate(AT_40);
        List<String> loot = new ArrayList<>();
        for (int slot = 0; slot < 27; slot++) {
            loot.add(crate.m_8020_(slot).toString());
        }
        crate.m_6211_();
        // After m_6211_ on the crate, opening brings back each of the 27 stacks recorded above,
        // slot by slot.
        String opened = run("use Alex 40 64 40");
        assertTrue(opened.startsWith("Opened \"DeadDrop Military Airdrop\" (3 rows)\n  slot "), opened);
        for (int slot = 0; slot < 27; slot++) {
            assertEquals(loot.get(slot), crate.m_8020_(slot).toString());
        }
        run("take Alex");
        // Once a player has taken the loot, the next opening lists no slots: nothing is restored
        // then.
        assertEquals("Opened \"DeadDrop Military Airdrop\" (3 rows)\n", run("use Alex 40 64 40"));

        noLoot();
        AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT.set(100);
        AirdropConfig.GOLDEN_APPLE_COUNT_MIN.set(3);
        AirdropConfig.GOLDEN_APPLE_COUNT_MAX.set(3);
        // The third Block argument is the slot count (see aFullCrateStopsAddingLoot), so crates of
        // the configured id now hold 45 slots and open as 5 rows of 9.
        ForgeRegistries.BLOCKS.register("apocalypsenow:military_storage", new Block(true, false, 45));
        run("deaddrop summonat 60 60");
        crate(AT_60).m_6211_();
        // After m_128473_ with the loot_backup key, opening fills fresh loot instead of restoring.
        // It ends with one stack of exactly 3 golden apples, since the chance is 100% and both
        // minimum and maximum are 3; after a second m_6211_ it is not refilled.
        crate(AT_60).getPersistentData().m_128473_("deceased_airdrops:loot_backup");
        String storage = run("use Alex 60 64 60");
        assertTrue(storage.startsWith("Opened \"DeadDrop Military Airdrop\" (5 rows)\n"), storage);
        assertTrue(storage.matches("(?s).*  slot \\d+: 3 minecraft:golden_apple\n"), storage);
        crate(AT_60).m_6211_();
        assertEquals("Opened \"DeadDrop Military Airdrop\" (5 rows)\n", run("use Alex 60 64 60"));
    }

    @Test
    void breakingIsRefusedToPlayersWhileTheCrateHoldsItems() throws Exception {
        start("");
        run("join Bob 0 0", "join Op 10 10 op", "deaddrop summonat 40 40", "deaddrop summonat 60 60");
        assertEquals("[to Bob] Empty the supply crate before breaking it.\nBreaking 40, 64, 40 was cancelled\n",
                run("break Bob 40 64 40"));
        assertEquals(2, drops().size());
        run("use Bob 40 64 40", "take Bob");
        // Once emptied, the crate breaks normally for the same player, and the operator player may
        // break the full crate at 60. Both crates and their labels are then gone.
        assertEquals("Broke 40, 64, 40\n", run("break Bob 40 64 40"));
        assertEquals("Broke 60, 64, 60\n", run("break Op 60 64 60"));
        assertEquals("There are no active airdrops.\n", run("deaddrop list"));
        assertTrue(labels().isEmpty());
    }

    @Test
    void labelFloatsAboveTheCrateAndIsProtected() throws Exception {
        start("");
        run("join Alex 0 0", "deaddrop summonat 40 40");
        ArmorStand label = labels().get(0);
        assertEquals("MILITARY AIRDROP", label.getCustomName().getString());
        // The label sits above the crate's centre: block (40, 64, 40) gives 40 + 0.5, 64 + 1.5, 40
        // + 0.5.
        assertEquals(List.of(40.5, 65.5, 40.5), List.of(label.getX(), label.getY(), label.getZ()));
        assertTrue(label.isMarker());
        assertEquals(0xFFFFFF, label.getDisabledSlots());
        label.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        // After m_8061_ with the head slot and an item, the interaction is cancelled at both
        // events. The checks below find the head slot passing m_41619_ and exactly one ItemEntity
        // of that item in the world.
        assertTrue(run("interact Alex 40 65 40").endsWith("specific cancelled=true, entity cancelled=true\n"));
        assertTrue(label.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertEquals(1, level().entities().stream().filter(ItemEntity.class::isInstance)
                .filter(drop -> ((ItemEntity) drop).getItem().m_41720_() == Items.f_42468_).count());

        ArmorStand plain = new ArmorStand(level());
        plain.m_7678_(100.5, 64, 100.5, 0, 0);
        level().m_7967_(plain);
        // A stand the mod didn't place is left alone. With the hologram option off, a new crate
        // gets no label, so the count stays at one.
        assertTrue(run("interact Alex 100 64 100").endsWith("specific cancelled=false, entity cancelled=false\n"));
        run("deaddrop config hologram false", "deaddrop summonat 60 60");
        assertEquals(1, labels().size());
    }

    @Test
    void scheduleAndCratesSurviveARestart() throws Exception {
        start("");
        // An interval of 5 minutes is 6000 ticks; after 100 ticks 5900 remain, which is 295
        // seconds, shown after the restart as 4m 55s.
        run("join Alex 0 0", "deaddrop summonat 40 40", "deaddrop config interval 5", "tick 100");
        String loot = run("use Alex 40 64 40");
        restart();
        assertTrue(run("deaddrop status").startsWith("Next automatic drop: 4m 55s | Active crates: 1 |"));
        assertEquals("Active airdrops:\n- X 40, Y 64, Z 40\n", run("deaddrop list"));
        run("join Alex 0 0");
        // The same menu text after rejoining shows the crate kept its loot across the restart.
        assertEquals(loot, run("use Alex 40 64 40"));
        assertEquals(1, labels().size());
    }

    @Test
    void cityRaceLandsInACityChunkFarFromPlayers() throws Exception {
        start("");
        run("join Alex 0 0", "deaddrop config requirecity true");
        assertTrue(run("deaddrop status").contains(" | Lost Cities: distant city challenge (strict) | "));
        for (int drop = 0; drop < 3; drop++) {
            assertEquals("Anonymous global-race airdrop summoned at a distant safe location.\n",
                    run("deaddrop summon").replaceAll("(?m)^\\[broadcast].*\n", ""));
        }
        for (BlockPos pos : drops()) {
            assertTrue(isCity(pos.m_123341_() >> 4) && isCity(pos.m_123343_() >> 4), pos.toString());
            double distance = Math.hypot(pos.m_123341_() + 0.0, pos.m_123343_() + 0.0);
            assertTrue(distance >= 999.5 && distance <= 5000, pos.toString());
            String label = level().entities().stream().filter(ArmorStand.class::isInstance)
                    .filter(stand -> stand.m_20183_().equals(pos.m_7494_()))
                    .findFirst().orElseThrow().getCustomName().getString();
            // The label goes by distance: from 4000 it reads 2X, from 2500 it reads 1.5X, and
            // below that it is the plain label; the .5 bounds allow for rounding.
            assertEquals(distance >= 3999.5 ? "2X CITY AIRDROP" : distance >= 2499.5 ? "1.5X CITY AIRDROP"
                    : "MILITARY AIRDROP", label);
        }
        run("deaddrop config cityrace false");
        // With city race off the drop goes near a player, yet it still lands in a city chunk
        // because requirecity stays on.
        assertTrue(run("deaddrop summon").contains("Airdrop summoned near a random online Overworld player."));
        assertEquals(4, drops().size());
        for (BlockPos pos : drops()) {
            assertTrue(isCity(pos.m_123341_() >> 4) && isCity(pos.m_123343_() >> 4), pos.toString());
        }
    }

    /**
     * Counts chunks within 8 of a multiple of 64 as city chunks. Chunk 70 gives offset 6 and
     * min(6, 58) = 6, a city; chunk 100 gives min(36, 28) = 28, not a city; chunk -3 gives
     * floorMod 61 and min 3, a city.
     */
    private static boolean isCity(int chunk) {
        int offset = Math.floorMod(chunk, 64);
        return Math.min(offset, 64 - offset) <= 8;
    }
}

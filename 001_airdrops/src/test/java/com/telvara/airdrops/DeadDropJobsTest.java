/*
 * Runs one scenario per DeadDrop job through DeadDropHost: writing config on load, logging on
 * start, the automatic schedule with warning and player threshold, failed landings, expiry and
 * empty-crate removal, loot restore on opening, break protection, labels, persistence across a
 * restart, and variant blocks and weights. Time is advanced with tick lines at 20 ticks per
 * second. Crates are read back through DeadDropHost.crate and compared with the contents helper.
 * Each test keeps its server in the host field, which the @AfterEach hook closes.
 */
package com.telvara.airdrops;

import static com.telvara.airdrops.DeadDropHost.has;
import static com.telvara.airdrops.DeadDropHost.lacks;
import static com.telvara.airdrops.DeadDropHost.landings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per DeadDrop job, driving the mod as the stand-in server runs it. */
class DeadDropJobsTest {
    /**
     * Where summonat 0 0 and summonat 40 40 put their crates in these tests.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    private static final BlockPos FAR = new BlockPos(40, 64, 40);

    @TempDir
    Path dir;
    private DeadDropHost host;

    @AfterEach
    void stop() throws IOException {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Each non-empty slot is listed as "index: stack", so comparing two lists checks both the
     * items and their slot positions.
     */
    static List<String> contents(Container container) {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                slots.add(slot + ": " + container.m_8020_(slot));
            }
        }
        return slots;
    }

    /**
     * Writes the same stack constant into every slot. Tests use it to strip a crate before opening
     * it again.
     */
    static void empty(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            container.m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Returns every armor stand in the level, including one a test spawns itself, not just crate
     * labels.
     */
    private List<ArmorStand> labels() {
        return host.level().entities().stream()
                .filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast).toList();
    }

    @Test
    void loadingWritesConfigWithDefaultsAndRegistersHandlers() throws IOException {
        // The preset holds an invalid failed-landing behaviour to check that loading replaces it.
        host = DeadDropHost.start(dir, "[schedule]\nintervalMinutes = 1\nfailedDropBehavior = \"sometimes\"\n");
        // The bad "sometimes" is rewritten as the default "retry", and missing keys are written
        // with their defaults and comment lines.
        has(host.configFile(), "intervalMinutes = 1", "failedDropBehavior = \"retry\"", "warningSeconds = 60",
                "#Minutes between successful automatic airdrops.", "[variants.medical]",
                "block = \"minecraft:red_shulker_box\"", "lootMultiplier = 2", "\"minecraft:experience_bottle|2|8|3\"");
        host.expect("deaddrop", "DeadDrop operator commands");
        host.expect("deaddrop status", "Next automatic drop: 1m 0s");
        host.run("join Alex 0 0");
        // With a one-minute interval and a 60-second warning, the inbound warning arrives within
        // the first 600 ticks.
        host.expect("tick 600", "[broadcast] [Airdrop] Supply aircraft inbound.");
    }

    @Test
    void serverStartSchedulesFirstDropAndLogsValidation() throws IOException {
        // stderr is captured while the server starts, and the finally block restores it even if
        // start throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            host = DeadDropHost.start(dir, "");
        } finally {
            System.setErr(err);
        }
        has(log.toString(), "DeadDrop started with 0 tracked crates",
                "DeadDrop loot validation: ready=true, fallback crate=minecraft:barrel, variant blocks=7/7",
                "2x weekend event: active=false, multiplier=2x", "disabled in config");
        host.expect("deaddrop status", "Next automatic drop: 60m 0s | Active crates: 0");
    }

    @Test
    void automaticDropWarnsLandsAndWaitsForEnoughPlayers() throws IOException {
        // With a one-minute interval and a 30-second warning, the warning is due at 1200 - 600 =
        // 600 ticks, and the landing comes 600 ticks after that.
        host = DeadDropHost.start(dir, "[schedule]\nintervalMinutes = 1\nwarningSeconds = 30\n");
        host.run("join Alex 0 0");
        lacks(host.run("tick 599"), "[broadcast]");
        host.expect("tick 1", "[broadcast] [Airdrop] Supply aircraft inbound. Drop arriving in about 30 seconds.");
        lacks(host.run("tick 599"), "landed");
        String out = host.expect("tick 1", "[broadcast] [Airdrop] A ", " supply drop landed at X ");
        BlockPos landing = landings(out).get(0);
        double distance = Math.hypot(landing.m_123341_(), landing.m_123343_());
        // The automatic drop uses the 1000-5000 global race band, with one block of slack.
        assertTrue(distance >= 999 && distance <= 5001, "global race distance " + distance);
        assertNotNull(host.crate(landing));
        host.expect("deaddrop status", "Next automatic drop: 1m 0s | Active crates: 1");

        // With a minimum of 2 players and only one online, a full minute passes with no landing
        // and the timer holds at 1m 0s. It fires on the next minute after a second player joins.
        host.run("deaddrop config minimumplayers 2");
        lacks(host.run("tick 1200"), "landed");
        host.expect("deaddrop status", "Next automatic drop: 1m 0s | Active crates: 1");
        host.run("join Bea 10 10");
        host.expect("tick 1200", "supply drop landed");
        host.expect("deaddrop status", "Active crates: 2");
    }

    @Test
    void failedLandingRetriesOrIsDestroyed() throws IOException {
        host = DeadDropHost.start(dir, "[schedule]\nintervalMinutes = 1\nfailedDropRetrySeconds = 30\n");
        host.run("join Alex -20000 0");
        // A lone player at X -20000 gives no safe landing zone, so the first attempt fails with
        // the circling message.
        String out = host.expect("tick 1200", "[broadcast] [DeadDrop Radio] No safe landing zone found. "
                + "The aircraft is circling for another approach.");
        lacks(out, "landed");
        // The timer is set to the 30-second retry, which is 600 ticks.
        host.expect("deaddrop status", "Next automatic drop: 0m 30s | Active crates: 0");
        // The retry 600 ticks later also fails, but silently, and the timer is set to 30 seconds
        // again.
        lacks(host.run("tick 600"), "circling", "landed");
        host.expect("deaddrop status", "Next automatic drop: 0m 30s");

        // With destroyed, the next failure is announced as a destroyed shipment and the full
        // one-minute interval starts over.
        host.run("deaddrop config failedbehavior destroyed");
        host.expect("tick 600", "[broadcast] [DeadDrop Radio] Signal lost. The supply shipment was destroyed "
                + "upon landing. No supplies were recovered.");
        host.expect("deaddrop status", "Next automatic drop: 1m 0s | Active crates: 0");
    }

    @Test
    void expiredAndEmptiedCratesAreRemoved() throws IOException {
        // A lifetime of 1 minute is 1200 ticks, and an empty-removal delay of 2 seconds is 40
        // ticks.
        host = DeadDropHost.start(dir, "[drop]\nlifetimeMinutes = 1\nemptyRemovalDelaySeconds = 2\n");
        // The player opens the food crate at X 40, Z 40 and takes its loot, leaving it empty.
        host.run("join Alex 0 0", "deaddrop summonat 0 0", "deaddrop summonat 40 40 food", "use Alex 40 64 40");
        host.expect("take Alex", "Took ");
        // After 20 ticks the empty crate still stands. By 60 ticks it is removed with a looted
        // broadcast, and only the other crate's label remains.
        lacks(host.run("tick 20"), "looted");
        assertNotNull(host.crate(FAR));
        host.expect("tick 40", "[broadcast] [Airdrop] The Food & Water supply drop at X 40, Y 64, Z 40 "
                + "has been completely looted.");
        assertNull(host.crate(FAR));
        assertEquals(1, labels().size());

        // Counting 20 + 40 + 1139 = 1199 ticks since placement, the crate at the origin is still
        // there. One more tick reaches the 1200-tick lifetime.
        lacks(host.run("tick 1139"), "expired");
        assertNotNull(host.crate(ORIGIN));
        host.expect("tick 1", "[broadcast] [Airdrop] The supply crate at X 0, Y 64, Z 0 has expired.");
        assertNull(host.crate(ORIGIN));
        assertTrue(labels().isEmpty());
        host.expect("deaddrop list", "There are no active airdrops.");
    }

    @Test
    void openingFillsOrRestoresLootInAMenuSizedToTheCrate() throws IOException {
        host = DeadDropHost.start(dir, "");
        host.run("join Alex 0 0", "deaddrop summonat 0 0 food", "deaddrop summonat 40 40 food");
        BaseContainerBlockEntity crate = host.crate(ORIGIN);
        // The crate already holds loot before anyone opens it, so this snapshot is what a restore
        // must reproduce.
        List<String> loot = contents(crate);
        assertFalse(loot.isEmpty());
        empty(crate);
        // Opening the emptied crate brings back exactly the snapshot, slot for slot, in a 3-row
        // menu.
        host.expect("use Alex 0 64 0", "Opened \"DeadDrop Food & Water Airdrop\" (3 rows)", "  slot ");
        assertEquals(loot, contents(crate));
        empty(crate);
        // A second empty-and-open brings nothing back, so the restore happens only once.
        lacks(host.run("use Alex 0 64 0"), "  slot ");

        BaseContainerBlockEntity unbacked = host.crate(FAR);
        // Without the deaddrop:loot_backup data, opening an emptied crate fills it with new loot
        // instead of leaving it empty.
        unbacked.getPersistentData().m_128473_("deaddrop:loot_backup");
        empty(unbacked);
        host.expect("use Alex 40 64 40", "  slot ");
        assertFalse(contents(unbacked).isEmpty());

        // A block registered with 45 as its last argument gives a 5-row menu (45 / 9), while the
        // default food crate showed 3 rows.
        ForgeRegistries.BLOCKS.register("modid:big", new Block(true, false, 45));
        host.run("deaddrop config set variants.common.block modid:big", "deaddrop summonat -40 -40 common");
        host.expect("use Alex -40 64 -40", "Opened \"DeadDrop Common / Survival Airdrop\" (5 rows)");
    }

    @Test
    void breakingNeedsAnEmptyCrateOrAnOperator() throws IOException {
        host = DeadDropHost.start(dir, "");
        host.run("join Alex 0 0", "join Bea 5 5 op", "deaddrop summonat 0 0", "deaddrop summonat 40 40");
        // A plain player cannot break a crate that still holds loot, and the break is cancelled.
        host.expect("break Alex 0 64 0", "[to Alex] Empty the supply crate before breaking it.",
                "Breaking 0, 64, 0 was cancelled");
        assertNotNull(host.crate(ORIGIN));
        // Once the player has taken its loot, the crate can be broken and leaves the list, while
        // the one at the origin stays.
        host.run("use Alex 40 64 40", "take Alex");
        host.expect("break Alex 40 64 40", "Broke 40, 64, 40");
        host.expect("deaddrop list", "- X 0, Y 64, Z 0");
        // An operator may break a crate that still holds loot, and its label goes with it.
        host.expect("break Bea 0 64 0", "Broke 0, 64, 0");
        host.expect("deaddrop list", "There are no active airdrops.");
        assertTrue(labels().isEmpty());
    }

    @Test
    void labelAboveCrateIsProtected() throws IOException {
        host = DeadDropHost.start(dir, "");
        host.run("join Alex 0 0", "deaddrop summonat 0 0 medical");
        ArmorStand label = labels().get(0);
        assertEquals("MEDICAL AIRDROP", label.getCustomName().getString());
        // The label carries a general tag and a tag made from the unsigned value of
        // ORIGIN.m_121878_().
        assertEquals(Set.of("deaddrop_label", "deaddrop_" + Long.toUnsignedString(ORIGIN.m_121878_())),
                label.m_19880_());
        assertTrue(label.isMarker());
        assertEquals(0xFFFFFF, label.getDisabledSlots());
        // The label stands 1.5 blocks above the crate at Y 64.
        assertEquals(65.5, label.getY());

        // An item is put on the label's head slot. Interaction is then cancelled at both event
        // levels, and the item is knocked off as a dropped item entity.
        label.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42354_));
        host.expect("interact Alex 0 65 0", "minecraft:armor_stand", "specific cancelled=true, entity cancelled=true");
        assertTrue(label.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertTrue(host.level().entities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.getItem().m_41720_() == Items.f_42354_));

        // An ordinary armor stand at X 80, Z 80 must not have its interaction cancelled.
        ArmorStand plain = new ArmorStand(host.level());
        plain.m_7678_(80.5, 64, 80.5, 0, 0);
        host.level().m_7967_(plain);
        host.expect("interact Alex 80 64 80", "specific cancelled=false, entity cancelled=false");
        host.run("deaddrop config hologram false", "deaddrop summonat 40 40");
        // The two stands are the first label and the ordinary one, so with the hologram off the
        // new crate added no label.
        assertEquals(2, labels().size());
    }

    @Test
    void scheduleAndCratesSurviveARestart() throws IOException {
        host = DeadDropHost.start(dir, "");
        // 600 ticks is 30 seconds, so the timer reads 59m 30s when the server stops.
        host.run("join Alex 0 0", "deaddrop summonat 0 0 food", "tick 600");
        List<String> loot = contents(host.crate(ORIGIN));
        host.expect("deaddrop status", "Next automatic drop: 59m 30s | Active crates: 1");
        host.close();

        host = DeadDropHost.restart(dir);
        // After the restart the remaining time, the crate, its loot, its name and its label all
        // carry over.
        host.expect("deaddrop status", "Next automatic drop: 59m 30s | Active crates: 1");
        host.expect("deaddrop list", "- X 0, Y 64, Z 0");
        BaseContainerBlockEntity crate = host.crate(ORIGIN);
        assertEquals(loot, contents(crate));
        assertEquals("DeadDrop Food & Water Airdrop", crate.m_5446_().getString());
        assertEquals(1, labels().size());
        empty(crate);
        host.run("join Alex 0 0", "use Alex 0 64 0");
        // The loot backup also survives the restart, so an emptied crate is refilled with the same
        // stacks.
        assertEquals(loot, contents(crate));
    }

    @Test
    void variantsChooseTheirBlockAndWeightZeroDisablesThem() throws IOException {
        host = DeadDropHost.start(dir, "");
        host.run("join Alex 0 0");
        host.expect("deaddrop summonat 0 0 medical", "Medical airdrop summoned near X 0, Z 0.",
                "[broadcast] [Airdrop] A Medical supply drop landed at X 0, Y 64, Z 0!");
        // The medical variant uses a red shulker box by default.
        assertEquals("minecraft:red_shulker_box", blockAt(ORIGIN));
        assertEquals("DeadDrop Medical Airdrop", host.crate(ORIGIN).m_5446_().getString());
        host.run("deaddrop config set variants.rare.block modid:missing", "deaddrop summonat 40 40 rare");
        // With an unknown block id set for rare, the crate is placed as a black shulker box.
        assertEquals("minecraft:black_shulker_box", blockAt(FAR));

        // Only food keeps a weight, so validation counts 1 of 1 variant containers.
        for (String variant : List.of("common", "medical", "construction", "weapons", "military", "rare")) {
            host.run("deaddrop config set variants." + variant + ".weight 0");
        }
        host.expect("deaddrop validate", "Variant containers: 1/1",
                "Variant weights: common=0, food=18, medical=0, construction=0, weapons=0, military=0, rare=0");
        // The three bare summons and the summonat give four landings, and every one must be the
        // food variant in its light blue shulker box.
        String out = host.run("deaddrop summon", "deaddrop summon", "deaddrop summon", "deaddrop summonat 80 80");
        List<BlockPos> landed = landings(out);
        assertEquals(4, landed.size());
        // split with limit -1 keeps trailing empty parts, so parts minus one equals the number of
        // occurrences.
        assertEquals(4, out.split("A Food & Water supply drop landed", -1).length - 1);
        for (BlockPos pos : landed) {
            assertEquals("minecraft:light_blue_shulker_box", blockAt(pos));
        }
    }

    private String blockAt(BlockPos pos) {
        // Returns the registry id of the block at pos, for example "minecraft:red_shulker_box".
        return ForgeRegistries.BLOCKS.getKey(host.level().m_8055_(pos).getBlock()).toString();
    }
}

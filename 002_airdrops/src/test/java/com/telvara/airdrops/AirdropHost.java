/*
 * Boots a server in a per-test temporary directory with seed 42 and the two mod classes in `mods`,
 * then lets subclasses send it console lines and inspect the resulting world. `start` optionally
 * writes the mod's config and hands off to `restart`, which stops any running host before starting
 * a new one, so only one host exists at a time. `stop` also runs after every test. The query
 * helpers all read from the current `host`, so they need a prior `start`. The static helpers zero
 * every loot chance and count container contents by matching stack text.
 */
package com.telvara.airdrops;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the mod in a temporary run directory (seed 42) and drives it. */
abstract class AirdropHost {
    static final String MOD = "com.telvara.airdrops.DeceasedAirdropsMod";
    static final String CITIES = "mcjty.lostcities.LostCities";

    /**
     * JUnit injects a fresh directory per test, so config and world files never carry over between
     * tests.
     */
    @TempDir
    Path dir;
    Main host;
    String[] mods = {MOD, CITIES};

    /** Writes the config file (weekend event off unless it names that section), then starts; null writes none. */
    Main start(String toml) throws IOException {
        if (toml != null) {
            Files.createDirectories(dir.resolve("config"));
            // A config without a `[weekendEvent]` section gets one that disables the event. For
            // example, `start("")` writes exactly `\n[weekendEvent]\nenabled = false\n`.
            Files.writeString(dir.resolve("config/deceased_airdrops.toml"),
                    toml.contains("[weekendEvent]") ? toml : toml + "\n[weekendEvent]\nenabled = false\n");
        }
        // With null, nothing is written, so a config already in `dir` from an earlier start is
        // kept.
        return restart();
    }

    Main restart() throws IOException {
        // Stopping first lets a restart reuse the same directory, and with it the saved config.
        stop();
        // Console output is discarded; replies are read back through `run` instead.
        host = Main.start(dir, 42L, new PrintStream(OutputStream.nullOutputStream()), mods);
        return host;
    }

    @AfterEach
    void stop() throws IOException {
        if (host != null) {
            host.stop();
            // Clearing the field makes a second call, such as the `@AfterEach` after an explicit
            // stop, do nothing.
            host = null;
        }
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Outputs are joined in command order, so tests can assert on the whole reply sequence
            // of several commands at once.
            out.append(host.run(line));
        }
        return out.toString();
    }

    String configFile() throws IOException {
        return Files.readString(dir.resolve("config/deceased_airdrops.toml"));
    }

    ServerLevel level() {
        return host.server().m_129783_();
    }

    BaseContainerBlockEntity crate(BlockPos pos) {
        // The cast throws `ClassCastException` if the block entity at `pos` is not a container.
        return (BaseContainerBlockEntity) level().m_7702_(pos);
    }

    String block(BlockPos pos) {
        // Returns the block's registry id as text, for example `minecraft:air` after a crate is
        // removed.
        return ForgeRegistries.BLOCKS.getKey(level().m_8055_(pos).getBlock()).toString();
    }

    List<BlockPos> drops() {
        return AirdropManager.activeDropPositions(host.server());
    }

    List<ArmorStand> labels() {
        // Keeps armor stands whose `m_19880_()` result contains the `deceased_airdrops_label`
        // string.
        return level().entities().stream().filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast)
                .filter(stand -> stand.m_19880_().contains("deceased_airdrops_label")).toList();
    }

    /** Sets every loot category's chance (and the bonus rolls) to 0. */
    static void noLoot() {
        // The list includes both bonus-roll bounds, so no extra rolls add loot either.
        for (IntValue chance : List.of(AirdropConfig.GUN_CHANCE_PERCENT, AirdropConfig.AMMO_CHANCE_PERCENT,
                AirdropConfig.ATTACHMENT_CHANCE_PERCENT, AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT,
                AirdropConfig.TRINKET_CHANCE_PERCENT, AirdropConfig.RATION_CHANCE_PERCENT,
                AirdropConfig.JUGGERNAUT_CHANCE_PERCENT, AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT,
                AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT, AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT,
                AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT, AirdropConfig.EXPLOSIVES_CHANCE_PERCENT,
                AirdropConfig.ARMY_GEAR_CHANCE_PERCENT, AirdropConfig.GAS_MASK_CHANCE_PERCENT,
                AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT, AirdropConfig.REPAIR_CHANCE_PERCENT,
                AirdropConfig.SURVIVAL_CHANCE_PERCENT, AirdropConfig.BUILDING_CHANCE_PERCENT,
                AirdropConfig.ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT, AirdropConfig.FIFTY_BMG_MOLD_CHANCE_PERCENT,
                AirdropConfig.BONUS_LOOT_ROLLS_MIN, AirdropConfig.BONUS_LOOT_ROLLS_MAX)) {
            chance.set(0);
        }
    }

    /** Total count of the stacks whose text ("64 tacz:ammo {AmmoId=...}") contains the fragment. */
    static int count(Container container, String fragment) {
        int total = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // Empty stacks are skipped, and matching runs on the stack's `toString`, so the
            // fragment may hit the item id or its NBT text. Stacks of 64 and 10 that both match
            // add up to 74.
            if (!container.m_8020_(slot).m_41619_() && container.m_8020_(slot).toString().contains(fragment)) {
                total += container.m_8020_(slot).m_41613_();
            }
        }
        return total;
    }

    /** Number of non-empty slots whose stack text contains the fragment. */
    static int slots(Container container, String fragment) {
        int used = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // Counts slots rather than items, so the same 64 and 10 stacks give 2.
            used += !container.m_8020_(slot).m_41619_() && container.m_8020_(slot).toString().contains(fragment) ? 1 : 0;
        }
        return used;
    }
}

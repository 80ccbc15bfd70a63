/*
 * Tests the loot that MilitaryLoot.fill puts into a crate, the rules that classify gun and ammo
 * rarity, and the reading of configured loot entries. Most tests call noLoot, set chances and
 * counts in AirdropConfig, and fill a crate with a fixed seed so results repeat; count and slots
 * then measure what landed. The distance percent scales amounts above 100, so 150% turns 10
 * rations into 15.
 */
package com.telvara.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** TaCZ loot, trinkets and the loot rules (rarities, scaling, caps, configured entries). */
class DeceasedAirdropsLootTest extends AirdropHost {
    static {
        // These items are registered once when the class loads, before any test, for the trinket,
        // juggernaut, mold, ration and medical tests.
        for (String id : List.of("artifacts:flippers", "artifacts:snorkel", "apocalypsenow:juggernaut_helmet",
                "apocalypsenow:juggernaut_chestplate", "apocalypsenow:juggernaut_leggings", "apocalypsenow:juggernaut_boots")) {
            ForgeRegistries.ITEMS.register(id, new Item(1));
        }
        ForgeRegistries.ITEMS.register("deceasedcraft:mold_bullet_casing_50bmg", new Item(64));
        ForgeRegistries.ITEMS.register("apocalypsenow:mre", new Item(64));
        ForgeRegistries.ITEMS.register("apocalypsenow:bandage", new Item(64));
        ForgeRegistries.ITEMS.register("apocalypsenow:medicalkit", new Item(4));
    }

    /**
     * Builds a crate at the origin that is never added to the level, so only the loot code touches
     * it; the same seed gives the same contents.
     */
    static BaseContainerBlockEntity fill(Block block, long seed, int distancePercent, int distance) {
        BaseContainerBlockEntity crate = new BaseContainerBlockEntity(block, new BlockPos(0, 64, 0));
        MilitaryLoot.fill(crate, RandomSource.create(seed), distancePercent, distance);
        return crate;
    }

    static BaseContainerBlockEntity fill(int distancePercent, int distance) {
        return fill(Blocks.f_50618_, 1, distancePercent, distance);
    }

    @Test
    void taczGunsComeWithMatchingAmmoAttachmentsAndJackpots() throws Exception {
        start("");
        noLoot();
        for (var chance : List.of(AirdropConfig.GUN_CHANCE_PERCENT, AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT,
                AirdropConfig.AMMO_CHANCE_PERCENT, AirdropConfig.ATTACHMENT_CHANCE_PERCENT)) {
            chance.set(100);
        }
        // The unknown id drops out of the jackpot pool, so validate below reports 1 jackpot gun.
        AirdropConfig.JACKPOT_GUN_IDS.set(List.of("tacz:m107", "tacz:unknown"));
        AirdropConfig.AMMO_ROLLS_MAX.set(1);
        AirdropConfig.AMMO_ROLLS_MIN.set(1);
        AirdropConfig.ATTACHMENTS_MIN.set(2);
        AirdropConfig.ATTACHMENTS_MAX.set(2);
        run("join Alex 0 0", "deaddrop summonat 40 40");
        String menu = run("use Alex 40 64 40");
        List<String> guns = ids(menu, "GunId");
        // The crate holds the jackpot gun and at most one regular gun, never the same gun twice.
        assertTrue(guns.contains("tacz:m107") && new HashSet<>(guns).size() == guns.size() && guns.size() <= 2, menu);
        String first = guns.stream().filter(gun -> !gun.equals("tacz:m107")).findFirst().orElse("tacz:m107");
        Map<String, String> ammoOf = TaczLootSupport.gunDefinitions().stream()
                .collect(Collectors.toMap(gun -> gun.id().toString(), gun -> gun.ammoId().toString()));
        // With one ammo roll there is a single ammo id, the one the gun definitions map to the
        // first non-jackpot gun, or to the jackpot gun when no other was picked.
        assertEquals(Set.of(ammoOf.get(first)), new HashSet<>(ids(menu, "AmmoId")), menu);
        assertEquals(2, ids(menu, "AttachmentId").size(), menu);

        String validate = run("deaddrop validate");
        // The crate id is reported missing because this class never registers that block.
        for (String line : List.of("Crate apocalypsenow:military_storage: MISSING | TaCZ: OK",
                "Loaded pools: 16 guns, 12 ammo types, 5 attachments, 0 trinkets",
                "Gun tiers: Common 3, Uncommon 2, Rare 2, Legendary 9", "Ammo tiers: Common 3, Uncommon 2, Rare 5, Exotic 2",
                "MRE: OK | Jackpot guns: 1 |")) {
            assertTrue(validate.contains(line), validate);
        }
    }

    /**
     * Captures every quoted value after key=, in menu order and with repeats, so the list size
     * counts entries.
     */
    private static List<String> ids(String menu, String key) {
        Matcher matcher = Pattern.compile(key + "=\"([^\"]+)\"").matcher(menu);
        return matcher.results().map(result -> result.group(1)).toList();
    }

    @Test
    void ammoFollowsTheGunItsRarityAndStackCapAndGunsNeverRepeat() throws Exception {
        start("");
        noLoot();
        AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT.set(100);
        AirdropConfig.JACKPOT_GUN_IDS.set(List.of("tacz:m107"));
        AirdropConfig.AMMO_CHANCE_PERCENT.set(100);
        AirdropConfig.AMMO_ROLLS_MAX.set(1);
        AirdropConfig.AMMO_ROLLS_MIN.set(1);
        AirdropConfig.RARE_AMMO_COUNT_MIN.set(18);
        AirdropConfig.RARE_AMMO_COUNT_MAX.set(18);
        // 18 rare 50bmg rounds fill two slots, so a stack of that ammo holds at most 10 here (10 +
        // 8). With only one stack per type allowed, 10 remain.
        assertEquals(18, count(fill(100, 0), "AmmoId=\"tacz:50bmg\""));
        assertEquals(2, slots(fill(100, 0), "tacz:ammo"));
        AirdropConfig.AMMO_MAX_STACKS_PER_TYPE.set(1);
        assertEquals(10, count(fill(100, 0), "AmmoId=\"tacz:50bmg\""));
        // Once the first ammo no longer has to match the gun, fewer than all 10 seeds produce
        // 50bmg.
        AirdropConfig.MATCH_FIRST_AMMO_TO_GUN.set(false);
        int matching = 0;
        for (long seed = 0; seed < 10; seed++) {
            matching += count(fill(Blocks.f_50618_, seed, 100, 0), "tacz:50bmg") > 0 ? 1 : 0;
        }
        assertTrue(matching < 10);

        AirdropConfig.AMMO_CHANCE_PERCENT.set(0);
        AirdropConfig.GUN_CHANCE_PERCENT.set(100);
        AirdropConfig.GUNS_MIN.set(8);
        AirdropConfig.GUNS_MAX.set(8);
        // 8 guns at 300% would be 24, but guns never repeat and the pool holds 16, so exactly 16
        // distinct gun stacks appear.
        BaseContainerBlockEntity crate = fill(300, 0);
        assertEquals(16, slots(crate, "GunId"));
        assertEquals(16, IntStream.range(0, 27).mapToObj(slot -> crate.m_8020_(slot).toString())
                .filter(stack -> stack.contains("GunId")).distinct().count());
    }

    @Test
    void ammoAndGunRarityByKeywordsStackSizesAndOverrides() throws Exception {
        start("");
        Map<String, AmmoRarity> ammo = Map.ofEntries(Map.entry("x:x_rocket|64", AmmoRarity.EXOTIC),
                Map.entry("x:mortar_shell|64", AmmoRarity.EXOTIC), Map.entry("x:plain|12", AmmoRarity.EXOTIC),
                Map.entry("x:plain|13", AmmoRarity.RARE), Map.entry("x:plain|30", AmmoRarity.RARE),
                Map.entry("x:20mmhe|64", AmmoRarity.RARE), Map.entry("x:12g_dragon_breath|64", AmmoRarity.RARE),
                Map.entry("x:50bmg_ap|64", AmmoRarity.RARE), Map.entry("x:hemp|64", AmmoRarity.COMMON),
                Map.entry("x:plain|31", AmmoRarity.UNCOMMON), Map.entry("x:plain|48", AmmoRarity.UNCOMMON),
                Map.entry("x:plain|49", AmmoRarity.COMMON), Map.entry("tacz:rpg_rocket|64", AmmoRarity.EXOTIC),
                Map.entry("tacz:40mm|64", AmmoRarity.EXOTIC));
        // The number after the bar sorts ammo into bands: up to 12 is exotic, 13 to 30 rare, 31 to
        // 48 uncommon, and 49 and up common. The rocket, mortar_shell and 40mm ids are exotic, and
        // 20mmhe, dragon_breath and 50bmg_ap are rare, even at 64.
        ammo.forEach((text, rarity) -> assertEquals(rarity, ammo(text), text));

        // Overrides read id|rarity, trimmed and case-blind, so x_rocket is common even at 4 and
        // 20mmhe is uncommon. An unknown rarity (mythic) or an extra part (hemp|rare|x) leaves the
        // default, common at 64.
        AirdropConfig.AMMO_RARITY_OVERRIDES.set(List.of("x:x_rocket|common", "x:plain|mythic", "x:hemp|rare|x",
                " x:20mmhe | Uncommon "));
        assertEquals(AmmoRarity.COMMON, ammo("x:x_rocket|4"));
        assertEquals(AmmoRarity.COMMON, ammo("x:plain|64"));
        assertEquals(AmmoRarity.COMMON, ammo("x:hemp|64"));
        assertEquals(AmmoRarity.UNCOMMON, ammo("x:20mmhe|64"));

        // The same holds for guns: ump45 takes its rare override, while mythic for m870 and a
        // missing rarity for glock_17 leave their defaults, uncommon and common.
        AirdropConfig.GUN_RARITY_OVERRIDES.set(List.of("tacz:ump45|rare", "tacz:m870|mythic", "tacz:glock_17"));
        assertEquals(GunRarity.RARE, gun("tacz:ump45", "tacz:45acp"));
        assertEquals(GunRarity.COMMON, gun("tacz:glock_17", "tacz:9mm"));
        assertEquals(GunRarity.UNCOMMON, gun("tacz:m870", "tacz:12g"));
        assertEquals(GunRarity.LEGENDARY, gun("tacz:m320", "tacz:40mm"));
        assertEquals(GunRarity.COMMON, gun("x:laser", "x:battery"));
        assertEquals(new GunRarity.Counts(4, 2, 6, 4), GunRarity.counts());
    }

    private static AmmoRarity ammo(String text) {
        String[] parts = text.split("\\|");
        return AmmoRarity.classify(new TaczLootSupport.AmmoDefinition(new ResourceLocation(parts[0]),
                Integer.parseInt(parts[1])));
    }

    private static GunRarity gun(String id, String ammoId) {
        return GunRarity.classify(new TaczLootSupport.GunDefinition(new ResourceLocation(id), new ResourceLocation(ammoId)));
    }

    @Test
    void trinketsNeedACurioTagAndTheMoldStaysSingle() throws Exception {
        // A curios charm tag listing only flippers is written into the world's datapacks before
        // start, so validate reports 1 trinket and snorkel is not one.
        Path tag = dir.resolve("world/datapacks/test/data/curios/tags/items/charm.json");
        Files.createDirectories(tag.getParent());
        Files.writeString(tag, "{\"values\": [\"artifacts:flippers\"]}");
        // forceActive with multiplier 10 changes nothing while the event stays disabled, so 8
        // trinket rolls still yield one flippers, and the mold adds a single item: two slots of 1.
        start("[weekendEvent]\nforceActive = true\nlootMultiplier = 10\n");
        noLoot();
        AirdropConfig.TRINKET_CHANCE_PERCENT.set(100);
        AirdropConfig.TRINKETS_MIN.set(8);
        AirdropConfig.TRINKETS_MAX.set(8);
        AirdropConfig.FIFTY_BMG_MOLD_CHANCE_PERCENT.set(100);
        run("join Alex 0 0", "deaddrop summonat 40 40");
        String menu = run("use Alex 40 64 40");
        assertTrue(menu.matches("Opened .*\n  slot \\d+: 1 (artifacts:flippers|deceasedcraft:mold_bullet_casing_50bmg)\n"
                + "  slot \\d+: 1 (artifacts:flippers|deceasedcraft:mold_bullet_casing_50bmg)\n"), menu);
        assertTrue(menu.contains("flippers") && menu.contains("mold"));
        assertTrue(run("deaddrop validate").contains("5 attachments, 1 trinkets\n"));
        AirdropConfig.TRINKET_ITEMS.set(List.of("artifacts:snorkel"));
        // A configured trinket without the curio tag is never added, even at 1000%.
        assertEquals(0, count(fill(1000, 0), "artifacts:"));
    }

    @Test
    void lootScalesWithDistanceAndWeekend() throws Exception {
        start("");
        noLoot();
        AirdropConfig.RATION_CHANCE_PERCENT.set(100);
        AirdropConfig.RATION_COUNT_MIN.set(10);
        AirdropConfig.RATION_COUNT_MAX.set(10);
        // Ten rations stay 10 below 100% and scale above it: 150% gives 15 and 200% gives 20.
        // forceActive alone leaves 15; once the event is enabled, the default 2x makes 30, and a
        // multiplier of 3 at 100% also gives 30.
        assertEquals(10, count(fill(50, 0), "apocalypsenow:mre"));
        assertEquals(15, count(fill(150, 0), "apocalypsenow:mre"));
        assertEquals(20, count(fill(200, 0), "apocalypsenow:mre"));
        AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.set(true);
        assertEquals(15, count(fill(150, 0), "apocalypsenow:mre"));
        AirdropConfig.WEEKEND_EVENT_ENABLED.set(true);
        assertEquals(30, count(fill(150, 0), "apocalypsenow:mre"));
        AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.set(3);
        assertEquals(30, count(fill(100, 0), "apocalypsenow:mre"));
    }

    @Test
    void juggernautNeedsDistanceAndGivesTheConfiguredUniquePieces() throws Exception {
        start("");
        noLoot();
        AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.set(100);
        AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.set(3);
        // Juggernaut pieces need a distance of 4000, so 3999 gives none. By default the three
        // pieces ignore the 200% multiplier; when multipliers apply, 3 x 2 = 6 is cut to the 4
        // distinct pieces, one of each.
        assertEquals(0, slots(fill(100, 3999), "juggernaut"));
        assertEquals(3, slots(fill(100, 4000), "juggernaut"));
        assertEquals(3, slots(fill(200, 4000), "juggernaut"));
        AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS.set(false);
        BaseContainerBlockEntity crate = fill(200, 4000);
        assertEquals(4, slots(crate, "juggernaut"));
        for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
            assertEquals(1, count(crate, "juggernaut_" + piece));
        }
    }

    @Test
    void medicalSuppliesStayWithinTheirSlotCap() throws Exception {
        start("");
        noLoot();
        AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.set(100);
        AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.set(100);
        AirdropConfig.BASIC_MEDICAL_ENTRIES.set(List.of("apocalypsenow:bandage|10|15|1"));
        AirdropConfig.ADVANCED_MEDICAL_ENTRIES.set(List.of("apocalypsenow:medicalkit|6|12|1"));
        AirdropConfig.MEDICAL_MAXIMUM_SLOTS.set(1);
        // At 100% the cap allows one medical slot; at 300% with a cap of 3, the two entries use 2
        // or 3 slots. The cap returns to 1 at the end of each pass so every seed starts alike.
        for (long seed = 0; seed < 8; seed++) {
            assertEquals(1, slots(fill(Blocks.f_50618_, seed, 100, 0), "apocalypsenow:"));
            AirdropConfig.MEDICAL_MAXIMUM_SLOTS.set(3);
            int used = slots(fill(Blocks.f_50618_, seed, 300, 0), "apocalypsenow:");
            assertTrue(used >= 2 && used <= 3, "seed " + seed + ": " + used);
            AirdropConfig.MEDICAL_MAXIMUM_SLOTS.set(1);
        }
    }

    @Test
    void aFullCrateStopsAddingLoot() throws Exception {
        start("");
        AirdropConfig.GUN_CHANCE_PERCENT.set(100);
        AirdropConfig.ATTACHMENT_CHANCE_PERCENT.set(100);
        AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT.set(100);
        AirdropConfig.BASIC_MEDICAL_ENTRIES.set(List.of("apocalypsenow:bandage|10|15|1"));
        AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.set(100);
        for (int size : List.of(1, 3)) {
            // Crates of 1 and 3 slots, given many rolls at 200% and distance 5000, end with
            // exactly their slot count used.
            assertEquals(size, slots(fill(new Block(true, false, size), 3, 200, 5000), ""));
        }
    }

    @Test
    void lootEntriesSkipUnknownAndMalformedOnes() throws Exception {
        start("");
        // Entries read id|min|max|weight, and only the first survives. Skipped are an unknown
        // item, a non-number, three parts, min above max, min 0, weight 0, an invalid id and an
        // empty fifth part.
        List<LootEntry> entries = LootEntry.loadConfiguredEntries(List.of("minecraft:tnt|1|3|5",
                "apocalypsenow:nothing|1|2|3", "minecraft:tnt|x|2|3", "minecraft:tnt|1|2", "minecraft:tnt|3|2|1",
                "minecraft:tnt|0|2|1", "minecraft:tnt|1|2|0", "Bad Id|1|2|3", "minecraft:iron_ingot|2|2|1|"), "test");
        assertEquals(List.of("minecraft:tnt 1-3 x5"), entries.stream()
                .map(entry -> entry.itemId() + " " + entry.minimum() + "-" + entry.maximum() + " x" + entry.weight())
                .toList());
    }
}

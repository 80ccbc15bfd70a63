/*
 * Tests the rules under the jobs directly through the mod's static API: AirdropVariant parsing,
 * chances and weighted draws, WeekendEvent status and intervals, MilitaryLoot filling of bare
 * containers, and LootEntry parsing. Most tests still start a host first, then change values
 * through AirdropConfig setters and check the result. The fill helper builds a container with a
 * given number of slots and runs MilitaryLoot.fill on it. One shared seeded RandomSource feeds
 * every draw.
 */
package com.telvara.airdrops;

import static com.telvara.airdrops.DeadDropHost.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.telvara.airdrops.AirdropVariant.LootCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: variants, the weekend event, loot filling and loot entries. */
class DeadDropRulesTest {
    /**
     * Seeded with 7 and shared across tests, so each draw depends on how many draws came before
     * it.
     */
    private static final RandomSource RANDOM = RandomSource.create(7);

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
     * The last Block argument sets the container's slot count, for example 27 or 9 below.
     */
    private static BaseContainerBlockEntity box(int slots) {
        return new BaseContainerBlockEntity(new Block(true, false, slots), new BlockPos(0, 0, 0));
    }

    /**
     * distancePercent and distance are passed straight to MilitaryLoot.fill. The tests vary the
     * first to scale loot and the second to cross the 4000-block juggernaut threshold.
     */
    private static BaseContainerBlockEntity fill(int slots, int distancePercent, int distance, AirdropVariant variant) {
        BaseContainerBlockEntity box = box(slots);
        MilitaryLoot.fill(box, RANDOM, distancePercent, distance, variant);
        return box;
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
    }

    private static int count(Container container, Item item) {
        int total = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // Adds up stack counts across all slots holding the item, so loot split over several
            // stacks still counts in full.
            total += container.m_8020_(slot).m_41720_() == item ? container.m_8020_(slot).m_41613_() : 0;
        }
        return total;
    }

    private static Set<Item> items(Container container) {
        Set<Item> items = new HashSet<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                items.add(container.m_8020_(slot).m_41720_());
            }
        }
        return items;
    }

    private static int usedSlots(Container container) {
        int used = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // Counts the slots that are not empty, to check limits on how many slots the loot may
            // use.
            used += container.m_8020_(slot).m_41619_() ? 0 : 1;
        }
        return used;
    }

    @Test
    void variantParseAcceptsIdsNamesAndAliases() {
        // Parsing trims spaces, ignores case, accepts hyphen and space forms, and maps the alias
        // juggernaut to RARE. The display name "Food & Water" and the empty string are refused.
        assertEquals(Optional.of(AirdropVariant.FOOD), AirdropVariant.parse("food"));
        assertEquals(Optional.of(AirdropVariant.MILITARY), AirdropVariant.parse(" MILITARY "));
        assertEquals(Optional.of(AirdropVariant.WEAPONS), AirdropVariant.parse("Weapons-Ammo"));
        assertEquals(Optional.of(AirdropVariant.CONSTRUCTION), AirdropVariant.parse("construction repair"));
        assertEquals(Optional.of(AirdropVariant.RARE), AirdropVariant.parse("juggernaut"));
        assertEquals(Optional.empty(), AirdropVariant.parse("tank"));
        assertEquals(Optional.empty(), AirdropVariant.parse("Food & Water"));
        assertEquals(Optional.empty(), AirdropVariant.parse(""));
    }

    @Test
    void variantChanceScalesAndWeightsDecideTheRandomVariant() throws IOException {
        host = DeadDropHost.start(dir, "");
        // The medical variant doubles basic medical (30 becomes 60), caps at 100 (80 would give
        // 160), and gives guns 0.
        assertEquals(60, AirdropVariant.MEDICAL.chance(LootCategory.BASIC_MEDICAL, 30));
        assertEquals(100, AirdropVariant.MEDICAL.chance(LootCategory.BASIC_MEDICAL, 80));
        assertEquals(0, AirdropVariant.MEDICAL.chance(LootCategory.GUNS, 75));
        assertEquals(20, AirdropVariant.COMMON.chance(LootCategory.GUNS, 75));
        // The custom list is trimmed and ignores case: " Guns|50 " halves 60 to 30, and "food |
        // 50" halves 80 to 40. ammo|x and trinkets|-20 leave those categories at 0.
        AirdropConfig.MEDICAL_VARIANT_CHANCES.set(List.of(" Guns|50 ", "ammo|x", "trinkets|-20", "food | 50"));
        assertEquals(30, AirdropVariant.MEDICAL.chance(LootCategory.GUNS, 60));
        assertEquals(40, AirdropVariant.MEDICAL.chance(LootCategory.FOOD, 80));
        assertEquals(0, AirdropVariant.MEDICAL.chance(LootCategory.AMMO, 100));
        assertEquals(0, AirdropVariant.MEDICAL.chance(LootCategory.TRINKETS, 100));

        List<IntValue> weights = List.of(AirdropConfig.COMMON_VARIANT_WEIGHT, AirdropConfig.FOOD_VARIANT_WEIGHT,
                AirdropConfig.MEDICAL_VARIANT_WEIGHT, AirdropConfig.CONSTRUCTION_VARIANT_WEIGHT,
                AirdropConfig.WEAPONS_VARIANT_WEIGHT, AirdropConfig.MILITARY_VARIANT_WEIGHT,
                AirdropConfig.RARE_VARIANT_WEIGHT);
        // With every weight at 0, random returns MILITARY.
        weights.forEach(weight -> weight.set(0));
        assertEquals(AirdropVariant.MILITARY, AirdropVariant.random(RANDOM));
        // With only common and rare at weight 1, 200 draws must give those two and nothing else.
        AirdropConfig.COMMON_VARIANT_WEIGHT.set(1);
        AirdropConfig.RARE_VARIANT_WEIGHT.set(1);
        Set<AirdropVariant> drawn = EnumSet.noneOf(AirdropVariant.class);
        for (int draw = 0; draw < 200; draw++) {
            drawn.add(AirdropVariant.random(RANDOM));
        }
        assertEquals(EnumSet.of(AirdropVariant.COMMON, AirdropVariant.RARE), drawn);
    }

    @Test
    void weekendEventIsForcedOrDisabledByConfig() throws IOException {
        host = DeadDropHost.start(dir, "");
        // The host preset disables the event, so the loot multiplier is 1 and the 72000-tick
        // interval stays unchanged.
        assertFalse(WeekendEvent.isActive());
        assertEquals(1, WeekendEvent.lootMultiplier());
        assertEquals(72000L, WeekendEvent.automaticDropInterval(72000L));
        assertEquals("disabled in config", WeekendEvent.status().transition());
        // Forcing alone does not activate the event while it is disabled.
        AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.set(true);
        assertFalse(WeekendEvent.isActive());

        AirdropConfig.WEEKEND_EVENT_ENABLED.set(true);
        AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.set(3);
        assertTrue(WeekendEvent.status().active());
        assertEquals("forced active until disabled in config", WeekendEvent.status().transition());
        assertEquals(3, WeekendEvent.lootMultiplier());
        // A multiplier of 3 cuts 72000 ticks to 24000. For 30 ticks the assertion expects 20
        // rather than 30 / 3 = 10.
        assertEquals(24000L, WeekendEvent.automaticDropInterval(72000L));
        assertEquals(20L, WeekendEvent.automaticDropInterval(30L));
        // With faster drops off, the interval stays the same while the event is active.
        AirdropConfig.WEEKEND_EVENT_FASTER_DROPS.set(false);
        assertEquals(72000L, WeekendEvent.automaticDropInterval(72000L));

        AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.set(false);
        WeekendEvent.Status status = WeekendEvent.status();
        // Without forcing, the status follows the real clock, so only the form is checked: "ends"
        // or "starts", then "Nd Nh" or "Nh Nm".
        assertTrue(status.transition().matches((status.active() ? "ends" : "starts") + " in \\d+(d \\d+h|h \\d+m)"),
                status.transition());
    }

    @Test
    void weekendEventAnnouncesItsTransitionsAndDoublesCrates() throws IOException {
        host = DeadDropHost.start(dir, "");
        // Forcing the event first means enabling it turns it on at once and resets the timer.
        host.run("join Alex 0 0", "deaddrop config weekendforced true");
        host.expect("deaddrop config weekendenabled true", "weekend event = ON (automatic timer reset)");
        host.expect("tick 20",
                "[broadcast] [2X Weekend] Double airdrop loot and faster automatic drops are now active!");
        // The default 2x multiplier halves the 60-minute interval to 30.
        host.expect("deaddrop status", "Next automatic drop: 30m 0s");
        host.expect("deaddrop reset", "Airdrop timer reset. Next drop is in 30 minutes.");
        host.expect("deaddrop event", "2X Weekend Event: ACTIVE", "forced active until disabled in config");
        // A crate summoned during the event shows 2X in its broadcast, its name and its label.
        host.expect("deaddrop summonat 0 0 medical", "[broadcast] [2X Weekend Airdrop] A Medical supply drop landed "
                + "at X 0, Y 64, Z 0! Weekend total: 2X loot!");
        assertEquals("DeadDrop Medical Airdrop (2X Loot)", host.crate(new BlockPos(0, 64, 0)).m_5446_().getString());
        assertEquals("2X MEDICAL AIRDROP", host.level().entities().stream().filter(ArmorStand.class::isInstance)
                .findFirst().orElseThrow().getCustomName().getString());
        // A 3600-second warning is longer than the 30 minutes left, so the inbound warning goes
        // out on the next ticks.
        host.run("deaddrop config warning 3600");
        host.expect("tick 20", "[broadcast] [2X Weekend Airdrop] Supply aircraft inbound.");

        host.run("deaddrop config weekendenabled false");
        // Disabling the event announces its end and brings the interval back to 60 minutes.
        host.expect("tick 20", "[broadcast] [2X Weekend] The weekend airdrop bonus has ended.");
        host.expect("deaddrop status", "Next automatic drop: 60m 0s");
        // With announcements off, enabling the event again is silent, but the interval still
        // halves to 30 minutes.
        host.run("deaddrop config weekendannouncements false", "deaddrop config weekendenabled true");
        lacks(host.run("tick 20"), "[2X Weekend]");
        host.expect("deaddrop status", "Next automatic drop: 30m 0s");
    }

    @Test
    void lootScalesWithDistanceAndWeekend() throws IOException {
        host = DeadDropHost.start(dir, "");
        // Only rations can drop, with a chance of 100 and a count fixed at 10, so distance and
        // weekend scaling show in one number.
        AirdropConfig.MILITARY_VARIANT_CHANCES.set(List.of("rations|100"));
        AirdropConfig.RATION_COUNT_MIN.set(10);
        AirdropConfig.RATION_COUNT_MAX.set(10);
        BaseContainerBlockEntity plain = fill(27, 100, 0, AirdropVariant.MILITARY);
        assertEquals(Set.of(Items.f_42580_), items(plain));
        assertEquals(10, count(plain, Items.f_42580_));
        // distancePercent 50 still gives 10 rations, not 5, while 150 gives 15.
        assertEquals(10, count(fill(27, 50, 0, AirdropVariant.MILITARY), Items.f_42580_));
        assertEquals(15, count(fill(27, 150, 0, AirdropVariant.MILITARY), Items.f_42580_));
        AirdropConfig.WEEKEND_EVENT_ENABLED.set(true);
        AirdropConfig.WEEKEND_EVENT_FORCE_ACTIVE.set(true);
        AirdropConfig.WEEKEND_EVENT_LOOT_MULTIPLIER.set(3);
        // The forced 3x weekend multiplies again: 10 becomes 30, and the 15 from distance becomes
        // 45.
        assertEquals(30, count(fill(27, 100, 0, AirdropVariant.MILITARY), Items.f_42580_));
        assertEquals(45, count(fill(27, 150, 0, AirdropVariant.MILITARY), Items.f_42580_));
    }

    @Test
    void juggernautArmorNeedsDistanceAndGivesConfiguredPieces() throws IOException {
        host = DeadDropHost.start(dir, "");
        // Juggernaut armor is certain here, and each success gives 2 pieces.
        AirdropConfig.MILITARY_VARIANT_CHANCES.set(List.of("juggernaut|100"));
        AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.set(100);
        AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.set(2);
        Set<Item> netherite = Set.of(Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_);
        // At 3999 blocks nothing drops. At 4000 exactly two different pieces from the netherite
        // set appear.
        assertEquals(0, usedSlots(fill(27, 200, 3999, AirdropVariant.MILITARY)));
        BaseContainerBlockEntity far = fill(27, 200, 4000, AirdropVariant.MILITARY);
        assertEquals(2, usedSlots(far));
        assertTrue(netherite.containsAll(items(far)));
        assertEquals(2, items(far).size());
        // Once loot multipliers apply to the juggernaut, the 200 distance percent makes all four
        // pieces appear.
        AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS.set(false);
        assertEquals(netherite, items(fill(27, 200, 4000, AirdropVariant.MILITARY)));
    }

    @Test
    void lootStaysWithinTheMedicalSlotCapAndTheCrate() throws IOException {
        host = DeadDropHost.start(dir, "");
        // Both medical categories are certain, but the cap of 2 slots limits each crate to two
        // stacks, all from the medical items.
        AirdropConfig.MILITARY_VARIANT_CHANCES.set(List.of("basic_medical|100", "advanced_medical|100"));
        AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.set(100);
        AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.set(100);
        AirdropConfig.MEDICAL_MAXIMUM_SLOTS.set(2);
        Set<Item> medical = Set.of(item("honey_bottle"), item("golden_carrot"), item("milk_bucket"),
                item("golden_apple"), item("glistering_melon_slice"));
        for (int crate = 0; crate < 10; crate++) {
            BaseContainerBlockEntity box = fill(27, 1000, 0, AirdropVariant.MILITARY);
            assertEquals(2, usedSlots(box));
            assertTrue(medical.containsAll(items(box)), items(box).toString());
        }
        // With one entry per medical list and a cap of 5, every crate holds exactly those two
        // items.
        AirdropConfig.BASIC_MEDICAL_ENTRIES.set(List.of("minecraft:golden_carrot|10|15|1"));
        AirdropConfig.ADVANCED_MEDICAL_ENTRIES.set(List.of("minecraft:golden_apple|6|12|1"));
        AirdropConfig.MEDICAL_MAXIMUM_SLOTS.set(5);
        for (int crate = 0; crate < 10; crate++) {
            assertEquals(Set.of(item("golden_carrot"), item("golden_apple")),
                    items(fill(27, 100, 0, AirdropVariant.MILITARY)));
        }

        AirdropConfig.MILITARY_VARIANT_CHANCES.set(List.of());
        // Only the rare variant's multipliers are raised, and its loot must fill all 9 slots of a
        // 9-slot box without going past them.
        AirdropConfig.RARE_VARIANT_CHANCES.set(List.of("guns|1000", "ammo|1000", "food|100", "bonus|100",
                "building|1000", "repair|1000", "survival|1000"));
        assertEquals(9, usedSlots(fill(9, 1000, 0, AirdropVariant.RARE)));
    }

    @Test
    void lootEntriesSkipUnknownAndMalformedOnesAndFallBack() throws IOException {
        host = DeadDropHost.start(dir, "");
        Item gem = ForgeRegistries.ITEMS.register("modid:gem", new Item(64));
        // Only the first entry is kept. The others are skipped for an unknown id, a non-number,
        // missing weight, minimum 0, minimum above maximum, weight 0, and an id with spaces.
        List<LootEntry> entries = LootEntry.loadConfiguredEntries(List.of("modid:gem|1|2|3", "modid:nothing|1|2|3",
                "minecraft:diamond|x|2|3", "minecraft:diamond|1|2", "minecraft:diamond|0|2|3",
                "minecraft:diamond|3|2|1", "minecraft:diamond|1|2|0", "Bad Id|1|2|3"), "x");
        assertEquals(1, entries.size());
        assertEquals(gem, entries.get(0).item());
        LootEntry entry = entries.get(0);
        // The three numbers are read as minimum, maximum and weight.
        assertEquals(List.of(1, 2, 3), List.of(entry.minimum(), entry.maximum(), entry.weight()));

        AirdropConfig.MILITARY_VARIANT_CHANCES.set(List.of("explosives|100", "guns|100", "bonus|100"));
        AirdropConfig.EXPLOSIVES_CHANCE_PERCENT.set(100);
        AirdropConfig.GUN_CHANCE_PERCENT.set(100);
        AirdropConfig.EXPLOSIVES_ENTRIES.set(List.of("modid:nothing|1|1|1"));
        AirdropConfig.WEAPON_ITEMS.set(List.of("modid:nothing"));
        AirdropConfig.BONUS_LOOT_ENTRIES.set(List.of("modid:gem|5|5|1"));
        // With only unknown ids configured, validation still counts 5 guns and 2 explosive items.
        // The contents checked below come only from StandaloneLoot.WEAPONS, tnt, fire_charge and
        // the gem.
        assertEquals(5, MilitaryLoot.validation().gunCount());
        assertEquals(2, MilitaryLoot.validation().explosiveItemCount());
        Set<Item> allowed = new HashSet<>(StandaloneLoot.WEAPONS);
        allowed.addAll(List.of(item("tnt"), item("fire_charge"), gem));
        BaseContainerBlockEntity box = fill(27, 100, 0, AirdropVariant.MILITARY);
        assertTrue(allowed.containsAll(items(box)), items(box).toString());
        // The bonus entry fixes the gem at 5 per stack, so at least 5 must be present.
        assertTrue(count(box, gem) >= 5);
        assertTrue(items(box).stream().anyMatch(StandaloneLoot.WEAPONS::contains));
        assertTrue(items(box).contains(item("tnt")) || items(box).contains(item("fire_charge")));
    }
}

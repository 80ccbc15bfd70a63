/*
 * Fills an airdrop container with randomized military loot and chooses the block the crate is
 * placed as. The five-argument fill rolls each loot category in a fixed order against a
 * per-variant chance. It scales counts by a combined distance and weekend percentage, then hands
 * the stacks to a SlotFiller that scatters them into random free slots until none remain. Item and
 * entry lists come from config ids and fall back to StandaloneLoot defaults when nothing
 * configured resolves. validation runs the same resolution logic to produce counts that isReady
 * checks.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

final class MilitaryLoot {
    /**
     * Remembers which missing-block warnings were already logged, keyed by the configured id or by
     * variant id plus configured id, so a bad config warns once per key while this class stays
     * loaded rather than on every drop.
     */
    private static final Set<String> LOGGED_MISSING_CRATES = new HashSet<>();

    private MilitaryLoot() {
    }

    /**
     * Resolves the global crate block from config. An id that fails to parse, is unregistered, or
     * maps to null or Blocks.f_50016_ falls through to Blocks.f_50618_ after a one-time warning.
     */
    static Block crateBlock() {
        ResourceLocation configuredId = ResourceLocation.m_135820_(AirdropConfig.CRATE_BLOCK.get());
        if (configuredId != null && ForgeRegistries.BLOCKS.containsKey(configuredId)) {
            Block block = ForgeRegistries.BLOCKS.getValue(configuredId);
            if (block != null && block != Blocks.f_50016_) {
                return block;
            }
        }

        if (LOGGED_MISSING_CRATES.add(AirdropConfig.CRATE_BLOCK.get())) {
            DeceasedAirdropsMod.LOGGER.warn(
                "Configured airdrop crate '{}' is missing; using minecraft:barrel",
                AirdropConfig.CRATE_BLOCK.get()
            );
        }
        return Blocks.f_50618_;
    }

    /**
     * Same lookup for a variant's own block id, but the fallback comes from
     * StandaloneLoot.container(variant) and the warning names the block actually used.
     */
    static Block crateBlock(AirdropVariant variant) {
        ResourceLocation configuredId = variant.blockId();
        if (configuredId != null && ForgeRegistries.BLOCKS.containsKey(configuredId)) {
            Block block = ForgeRegistries.BLOCKS.getValue(configuredId);
            if (block != null && block != Blocks.f_50016_) {
                return block;
            }
        }

        Block fallback = StandaloneLoot.container(variant);
        // The key joins variant id and configured id with '|', so two variants sharing one bad id
        // each get their own single warning.
        if (LOGGED_MISSING_CRATES.add(variant.id() + "|" + variant.configuredBlockId())) {
            DeceasedAirdropsMod.LOGGER.warn(
                "Configured {} airdrop block '{}' is missing; using '{}'",
                variant.id(),
                variant.configuredBlockId(),
                ForgeRegistries.BLOCKS.getKey(fallback)
            );
        }
        return fallback;
    }

    /**
     * The shorter overloads default to 100 percent distance loot, a nearest-player distance of 0
     * and the MILITARY variant. With distance 0, the juggernaut roll only happens if its
     * configured minimum distance is 0 or less.
     */
    static void fill(Container container, RandomSource random) {
        fill(container, random, 100);
    }

    static void fill(Container container, RandomSource random, int distanceLootPercent) {
        fill(container, random, distanceLootPercent, 0);
    }

    static void fill(Container container, RandomSource random, int distanceLootPercent, int nearestPlayerDistance) {
        fill(container, random, distanceLootPercent, nearestPlayerDistance, AirdropVariant.MILITARY);
    }

    /**
     * Categories are rolled in a fixed order, and every roll and count draws from the same
     * RandomSource. Earlier categories also claim slots first, so reordering these blocks changes
     * what a given seed produces and which categories get squeezed out when the container fills.
     */
    static void fill(
            Container container,
            RandomSource random,
            int distanceLootPercent,
            int nearestPlayerDistance,
            AirdropVariant variant
    ) {
        SlotFiller filler = new SlotFiller(container, random);
        // Distance can only raise loot: percentages below 100 are lifted to 100 before the weekend
        // multiplier applies. For example, 150 with a multiplier of 2 gives 300, roughly triple
        // the scaled counts.
        int lootPercent = Math.max(100, distanceLootPercent) * WeekendEvent.lootMultiplier();

        // Gun count is drawn from the configured range and then scaled. Each gun is a single item
        // and addRandomItems never repeats an item within one call, so a count above the number of
        // distinct guns only yields that many.
        if (roll(random, variant.chance(AirdropVariant.LootCategory.GUNS, AirdropConfig.GUN_CHANCE_PERCENT.get()))) {
            int count = scaled(
                between(random, AirdropConfig.GUNS_MIN.get(), AirdropConfig.GUNS_MAX.get()),
                lootPercent,
                random
            );
            addRandomConfiguredItems(filler, random, AirdropConfig.WEAPON_ITEMS.get(), StandaloneLoot.WEAPONS, count, 1, 1);
        }

        if (roll(
            random,
            variant.chance(AirdropVariant.LootCategory.JACKPOT_GUNS, AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT.get())
        )) {
            // Jackpot guns start from one and exceed it only through scaling: at 250 percent that
            // is two guns, plus a third when the remainder roll of 50 succeeds.
            int count = scaled(1, lootPercent, random);
            addRandomConfiguredItems(
                filler,
                random,
                AirdropConfig.RARE_WEAPON_ITEMS.get(),
                StandaloneLoot.RARE_WEAPONS,
                count,
                1,
                1
            );
        }

        if (roll(
            random,
            variant.chance(AirdropVariant.LootCategory.AMMO, AirdropConfig.AMMO_CHANCE_PERCENT.get())
        )) {
            // Scaling here raises the number of distinct ammo types drawn. Each stack's size is
            // drawn separately from AMMO_COUNT_MIN..MAX and is not scaled.
            int count = scaled(
                between(random, AirdropConfig.AMMO_ROLLS_MIN.get(), AirdropConfig.AMMO_ROLLS_MAX.get()),
                lootPercent,
                random
            );
            addRandomConfiguredItems(
                filler,
                random,
                AirdropConfig.AMMO_ITEMS.get(),
                StandaloneLoot.AMMUNITION,
                count,
                AirdropConfig.AMMO_COUNT_MIN.get(),
                AirdropConfig.AMMO_COUNT_MAX.get()
            );
        }

        if (roll(
            random,
            variant.chance(AirdropVariant.LootCategory.ATTACHMENTS, AirdropConfig.ATTACHMENT_CHANCE_PERCENT.get())
        )) {
            int count = scaled(
                between(random, AirdropConfig.ATTACHMENTS_MIN.get(), AirdropConfig.ATTACHMENTS_MAX.get()),
                lootPercent,
                random
            );
            addRandomConfiguredItems(
                filler,
                random,
                AirdropConfig.ACCESSORY_ITEMS.get(),
                StandaloneLoot.WEAPON_ACCESSORIES,
                count,
                1,
                1
            );
        }

        if (roll(
            random,
            variant.chance(AirdropVariant.LootCategory.TRINKETS, AirdropConfig.TRINKET_CHANCE_PERCENT.get())
        )) {
            int count = scaled(
                between(random, AirdropConfig.TRINKETS_MIN.get(), AirdropConfig.TRINKETS_MAX.get()),
                lootPercent,
                random
            );
            addRandomConfiguredItems(
                filler,
                random,
                AirdropConfig.TRINKET_ITEMS.get(),
                StandaloneLoot.SURVIVAL_EQUIPMENT,
                count,
                1,
                1
            );
        }

        if (roll(
            random,
            variant.chance(AirdropVariant.LootCategory.RATIONS, AirdropConfig.RATION_CHANCE_PERCENT.get())
        )) {
            int count = scaled(
                between(random, AirdropConfig.RATION_COUNT_MIN.get(), AirdropConfig.RATION_COUNT_MAX.get()),
                lootPercent,
                random
            );
            // A resolvable configured ration id wins, with configuredItem raising a count of 0 to
            // 1. Otherwise one random entry of StandaloneLoot.RATIONS is used with the scaled
            // count.
            configuredItem(AirdropConfig.RATION_ITEM.get(), count)
                .or(() -> Optional.of(new ItemStack(
                    StandaloneLoot.RATIONS.get(random.m_188503_(StandaloneLoot.RATIONS.size())),
                    count
                )))
                .ifPresent(filler::add);
        }

        // The distance test is evaluated first, so when the nearest player is too close the chance
        // roll is skipped and draws no random value.
        if (nearestPlayerDistance >= AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE.get() && roll(
            random,
            variant.chance(
                AirdropVariant.LootCategory.JUGGERNAUT,
                AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.get()
            )
        )) {
            List<Item> armor = effectiveItems(
                AirdropConfig.JUGGERNAUT_ITEMS.get(),
                StandaloneLoot.JUGGERNAUT_ARMOR
            );
            int configuredCount = AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.get();
            // With the ignore flag set, exactly JUGGERNAUT_PIECES_PER_SUCCESS distinct pieces are
            // attempted, regardless of distance or weekend bonuses.
            int count = AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS.get()
                ? configuredCount
                : scaled(configuredCount, lootPercent, random);
            addRandomItems(filler, random, armor, count, 1, 1);
        }

        if (roll(
            random,
            variant.chance(
                AirdropVariant.LootCategory.GOLDEN_APPLES,
                AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT.get()
            )
        )) {
            int count = between(
                random,
                AirdropConfig.GOLDEN_APPLE_COUNT_MIN.get(),
                AirdropConfig.GOLDEN_APPLE_COUNT_MAX.get()
            );
            // The scaled count can exceed what one slot holds; SlotFiller then splits it across
            // several free slots.
            filler.add(new ItemStack(Items.f_42436_, scaled(count, lootPercent, random)));
        }

        if (roll(
            random,
            variant.chance(
                AirdropVariant.LootCategory.GOLDEN_APPLE_CACHE,
                AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT.get()
            )
        )) {
            // The cache uses a single configured count instead of a range, still scaled by
            // lootPercent.
            filler.add(new ItemStack(
                Items.f_42436_,
                scaled(AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get(), lootPercent, random)
            ));
        }

        if (roll(
            random,
            variant.chance(
                AirdropVariant.LootCategory.ENCHANTED_GOLDEN_APPLE,
                AirdropConfig.ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT.get()
            )
        )) {
            filler.add(new ItemStack(Items.f_42437_, scaled(1, lootPercent, random)));
        }

        // Medical loot rolls two chances and manages its own slot budget, so it lives in a helper
        // rather than a single roll block.
        addMedicalLoot(filler, random, lootPercent, variant);
        // The weighted categories pass entry texts rather than parsed entries. effectiveEntryTexts
        // only decides between the configured and default lists, and addWeightedCategory parses
        // the chosen list again under its category label.
        addWeightedCategory(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.EXPLOSIVES, AirdropConfig.EXPLOSIVES_CHANCE_PERCENT.get()),
            AirdropConfig.EXPLOSIVES_ROLLS_MIN.get(),
            AirdropConfig.EXPLOSIVES_ROLLS_MAX.get(),
            effectiveEntryTexts(AirdropConfig.EXPLOSIVES_ENTRIES.get(), StandaloneLoot.EXPLOSIVES),
            "explosives",
            lootPercent
        );
        addRandomEquipment(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.ARMY_GEAR, AirdropConfig.ARMY_GEAR_CHANCE_PERCENT.get()),
            AirdropConfig.ARMY_GEAR_ITEMS.get(),
            StandaloneLoot.ARMY_GEAR,
            lootPercent
        );
        addRandomEquipment(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.GAS_MASKS, AirdropConfig.GAS_MASK_CHANCE_PERCENT.get()),
            AirdropConfig.GAS_MASK_ITEMS.get(),
            StandaloneLoot.GAS_MASKS,
            lootPercent
        );
        addRandomEquipment(
            filler,
            random,
            variant.chance(
                AirdropVariant.LootCategory.MILITARY_ARMOR,
                AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT.get()
            ),
            AirdropConfig.MILITARY_ARMOR_ITEMS.get(),
            StandaloneLoot.MILITARY_ARMOR,
            lootPercent
        );
        addWeightedCategory(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.REPAIR, AirdropConfig.REPAIR_CHANCE_PERCENT.get()),
            AirdropConfig.REPAIR_ROLLS_MIN.get(),
            AirdropConfig.REPAIR_ROLLS_MAX.get(),
            effectiveEntryTexts(AirdropConfig.REPAIR_ENTRIES.get(), StandaloneLoot.REPAIR_SUPPLIES),
            "repair supplies",
            lootPercent
        );
        addWeightedCategory(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.SURVIVAL, AirdropConfig.SURVIVAL_CHANCE_PERCENT.get()),
            AirdropConfig.SURVIVAL_ROLLS_MIN.get(),
            AirdropConfig.SURVIVAL_ROLLS_MAX.get(),
            effectiveEntryTexts(AirdropConfig.SURVIVAL_ENTRIES.get(), StandaloneLoot.SURVIVAL_SUPPLIES),
            "survival supplies",
            lootPercent
        );
        addWeightedCategory(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.BUILDING, AirdropConfig.BUILDING_CHANCE_PERCENT.get()),
            AirdropConfig.BUILDING_ROLLS_MIN.get(),
            AirdropConfig.BUILDING_ROLLS_MAX.get(),
            effectiveEntryTexts(AirdropConfig.BUILDING_ENTRIES.get(), StandaloneLoot.BUILDING_MATERIALS),
            "building materials",
            lootPercent
        );
        // Food and bonus pass 100 as the default chance given to variant.chance, where the other
        // categories default to a config value.
        addWeightedCategory(
            filler,
            random,
            variant.chance(AirdropVariant.LootCategory.FOOD, 100),
            AirdropConfig.FOOD_ROLLS_MIN.get(),
            AirdropConfig.FOOD_ROLLS_MAX.get(),
            effectiveEntryTexts(AirdropConfig.FOOD_ENTRIES.get(), StandaloneLoot.FOOD_AND_WATER),
            "food supplies",
            lootPercent
        );

        if (roll(random, variant.chance(AirdropVariant.LootCategory.BONUS, 100))) {
            addBonusLoot(filler, random, lootPercent);
        }
    }

    /**
     * Builds a readiness report through the same resolution paths fill uses, so counts reflect the
     * effective lists after fallbacks. Variants with weight 0 are excluded from both variant
     * counts. Calling crateBlock here may log the one-time missing-block warnings.
     */
    static Validation validation() {
        ResourceLocation crateId = ResourceLocation.m_135820_(AirdropConfig.CRATE_BLOCK.get());
        int enabledVariants = (int) Arrays.stream(AirdropVariant.values())
            .filter(variant -> variant.weight() > 0)
            .count();
        int registeredVariantBlocks = (int) Arrays.stream(AirdropVariant.values())
            .filter(variant -> variant.weight() > 0)
            .filter(variant -> crateBlock(variant) != Blocks.f_50016_)
            .count();
        return new Validation(
            crateId,
            crateBlock() != Blocks.f_50016_,
            registeredVariantBlocks,
            enabledVariants,
            effectiveItemCount(AirdropConfig.WEAPON_ITEMS.get(), StandaloneLoot.WEAPONS),
            effectiveItemCount(AirdropConfig.AMMO_ITEMS.get(), StandaloneLoot.AMMUNITION),
            effectiveItemCount(AirdropConfig.ACCESSORY_ITEMS.get(), StandaloneLoot.WEAPON_ACCESSORIES),
            effectiveItemCount(AirdropConfig.RARE_WEAPON_ITEMS.get(), StandaloneLoot.RARE_WEAPONS),
            effectiveItemCount(AirdropConfig.TRINKET_ITEMS.get(), StandaloneLoot.SURVIVAL_EQUIPMENT),
            configuredItem(AirdropConfig.RATION_ITEM.get(), 1).isPresent(),
            effectiveItemCount(AirdropConfig.JUGGERNAUT_ITEMS.get(), StandaloneLoot.JUGGERNAUT_ARMOR),
            effectiveItemCount(AirdropConfig.ARMY_GEAR_ITEMS.get(), StandaloneLoot.ARMY_GEAR),
            effectiveItemCount(AirdropConfig.GAS_MASK_ITEMS.get(), StandaloneLoot.GAS_MASKS),
            effectiveItemCount(AirdropConfig.MILITARY_ARMOR_ITEMS.get(), StandaloneLoot.MILITARY_ARMOR),
            entryCount(AirdropConfig.BASIC_MEDICAL_ENTRIES.get(), StandaloneLoot.BASIC_MEDICAL, "basic medical supplies"),
            entryCount(AirdropConfig.ADVANCED_MEDICAL_ENTRIES.get(), StandaloneLoot.ADVANCED_MEDICAL, "advanced medical supplies"),
            entryCount(AirdropConfig.EXPLOSIVES_ENTRIES.get(), StandaloneLoot.EXPLOSIVES, "explosives"),
            entryCount(AirdropConfig.REPAIR_ENTRIES.get(), StandaloneLoot.REPAIR_SUPPLIES, "repair supplies"),
            entryCount(AirdropConfig.SURVIVAL_ENTRIES.get(), StandaloneLoot.SURVIVAL_SUPPLIES, "survival supplies"),
            entryCount(AirdropConfig.BUILDING_ENTRIES.get(), StandaloneLoot.BUILDING_MATERIALS, "building materials"),
            entryCount(AirdropConfig.FOOD_ENTRIES.get(), StandaloneLoot.FOOD_AND_WATER, "food supplies")
        );
    }

    private static void addMedicalLoot(
        SlotFiller filler,
        RandomSource random,
        int lootPercent,
        AirdropVariant variant
    ) {
        // Both medical chances are rolled before the space check, so the random sequence consumed
        // is the same whether or not the container is full.
        boolean basicSelected = roll(random, variant.chance(
            AirdropVariant.LootCategory.BASIC_MEDICAL,
            AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.get()
        ));
        boolean advancedSelected = roll(random, variant.chance(
            AirdropVariant.LootCategory.ADVANCED_MEDICAL,
            AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.get()
        ));
        if ((!basicSelected && !advancedSelected) || !filler.hasSpace()) {
            return;
        }

        List<LootEntry> basic = basicSelected
            ? effectiveEntries(
                AirdropConfig.BASIC_MEDICAL_ENTRIES.get(),
                StandaloneLoot.BASIC_MEDICAL,
                "basic medical supplies"
            )
            : List.of();
        List<LootEntry> advanced = advancedSelected
            ? effectiveEntries(
                AirdropConfig.ADVANCED_MEDICAL_ENTRIES.get(),
                StandaloneLoot.ADVANCED_MEDICAL,
                "advanced medical supplies"
            )
            : List.of();
        if (basic.isEmpty() && advanced.isEmpty()) {
            return;
        }

        // With few free slots, maximumSlots can fall below selectedCategories; taking the min for
        // the lower bound keeps it from exceeding the upper bound. For example, with both
        // categories selected, a maximum of 4 and 10 free slots, the target is drawn from 2..4.
        int maximumSlots = Math.min(
            AirdropConfig.MEDICAL_MAXIMUM_SLOTS.get(),
            filler.availableSlotCount()
        );
        int selectedCategories = (basic.isEmpty() ? 0 : 1) + (advanced.isEmpty() ? 0 : 1);
        int targetSlots = between(random, Math.min(selectedCategories, maximumSlots), maximumSlots);
        int usedSlots = 0;
        // unfilled holds the selected categories not yet drawn. Each one is removed when picked,
        // so every selected category gets one attempt before the loop starts choosing freely.
        List<List<LootEntry>> unfilled = new ArrayList<>(List.of(basic, advanced));
        unfilled.removeIf(List::isEmpty);
        while (usedSlots < targetSlots && filler.hasSpace()) {
            // Once unfilled is empty, a lone non-empty category is reused; with both present,
            // random.m_188499_() chooses between them.
            List<LootEntry> pool = !unfilled.isEmpty()
                ? unfilled.remove(random.m_188503_(unfilled.size()))
                : basic.isEmpty()
                ? advanced
                : advanced.isEmpty() ? basic : random.m_188499_() ? basic : advanced;
            LootEntry selected = randomEntry(random, pool);
            int count = scaled(
                between(random, selected.minimum(), selected.maximum()),
                lootPercent,
                random
            );
            // addLimited is capped at the remaining target, so a stack split across several slots
            // counts each slot and cannot overshoot targetSlots.
            usedSlots += filler.addLimited(new ItemStack(selected.item(), count), targetSlots - usedSlots);
        }
    }

    /**
     * After one chance roll, draws scaled(1, lootPercent) distinct items. That gives one piece at
     * 100 percent and more only under bonuses.
     */
    private static void addRandomEquipment(
        SlotFiller filler,
        RandomSource random,
        int chancePercent,
        List<? extends String> configured,
        List<Item> fallback,
        int lootPercent
    ) {
        if (!roll(random, chancePercent)) {
            return;
        }
        addRandomItems(filler, random, effectiveItems(configured, fallback), scaled(1, lootPercent, random), 1, 1);
    }

    private static void addWeightedCategory(
        SlotFiller filler,
        RandomSource random,
        int chancePercent,
        int minimumRolls,
        int maximumRolls,
        List<? extends String> texts,
        String category,
        int lootPercent
    ) {
        // Returns on a failed roll before any parsing, and also when the container is already
        // full; an empty parse result adds nothing.
        if (!roll(random, chancePercent) || !filler.hasSpace()) {
            return;
        }
        List<LootEntry> entries = LootEntry.loadConfiguredEntries(texts, category);
        if (entries.isEmpty()) {
            return;
        }

        // Scaling applies to the number of rolls, not to stack sizes, which come from each entry's
        // own minimum and maximum.
        int rolls = scaled(between(random, minimumRolls, maximumRolls), lootPercent, random);
        addWeightedLoot(filler, random, entries, rolls);
    }

    /**
     * Uses the list from the no-argument LootEntry.loadConfiguredEntries, with rolls drawn from
     * BONUS_LOOT_ROLLS_MIN..MAX and scaled by lootPercent.
     */
    private static void addBonusLoot(SlotFiller filler, RandomSource random, int lootPercent) {
        List<LootEntry> entries = LootEntry.loadConfiguredEntries();
        if (entries.isEmpty()) {
            return;
        }

        int rolls = scaled(
            between(random, AirdropConfig.BONUS_LOOT_ROLLS_MIN.get(), AirdropConfig.BONUS_LOOT_ROLLS_MAX.get()),
            lootPercent,
            random
        );
        addWeightedLoot(filler, random, entries, rolls);
    }

    /**
     * Unlike addRandomItems, entries are drawn with replacement, so one entry can fill several
     * slots. The total weight is summed once and reused for every roll.
     */
    private static void addWeightedLoot(
        SlotFiller filler,
        RandomSource random,
        List<LootEntry> entries,
        int rolls
    ) {
        int totalWeight = entries.stream().mapToInt(LootEntry::weight).sum();
        for (int roll = 0; roll < rolls && filler.hasSpace(); roll++) {
            LootEntry selected = randomEntry(random, entries, totalWeight);
            int count = between(random, selected.minimum(), selected.maximum());
            filler.add(new ItemStack(selected.item(), count));
        }
    }

    private static LootEntry randomEntry(RandomSource random, List<LootEntry> entries) {
        return randomEntry(random, entries, entries.stream().mapToInt(LootEntry::weight).sum());
    }

    /**
     * Walks cumulative weights. With weights 3 and 1 the total is 4: a draw of 2 drops to -1 at
     * the first entry and picks it, while a draw of 3 reaches 0 there and -1 at the second,
     * picking the second. entries.get(0) is returned if the loop ends without going negative.
     */
    private static LootEntry randomEntry(RandomSource random, List<LootEntry> entries, int totalWeight) {
        int selectedWeight = random.m_188503_(totalWeight);
        for (LootEntry entry : entries) {
            selectedWeight -= entry.weight();
            if (selectedWeight < 0) {
                return entry;
            }
        }
        return entries.get(0);
    }

    private static void addRandomConfiguredItems(
        SlotFiller filler,
        RandomSource random,
        List<? extends String> configured,
        List<Item> fallback,
        int rolls,
        int minimumCount,
        int maximumCount
    ) {
        addRandomItems(filler, random, effectiveItems(configured, fallback), rolls, minimumCount, maximumCount);
    }

    /**
     * Works on a copy of source and removes each chosen item, so one call never yields the same
     * item twice. It stops early when the copy runs out or the container fills.
     */
    private static void addRandomItems(
        SlotFiller filler,
        RandomSource random,
        List<Item> source,
        int rolls,
        int minimumCount,
        int maximumCount
    ) {
        List<Item> available = new ArrayList<>(source);
        for (int roll = 0; roll < rolls && !available.isEmpty() && filler.hasSpace(); roll++) {
            Item item = available.remove(random.m_188503_(available.size()));
            filler.add(new ItemStack(item, between(random, minimumCount, maximumCount)));
        }
    }

    /**
     * Keeps configured ids that resolve through configuredItem, in order and without duplicates.
     * Only when none resolve does it return a copy of the fallback, so one valid id replaces every
     * default.
     */
    private static List<Item> effectiveItems(List<? extends String> configured, List<Item> fallback) {
        List<Item> result = new ArrayList<>();
        for (String itemId : configured) {
            configuredItem(itemId, 1)
                .map(ItemStack::m_41720_)
                .ifPresent(item -> {
                    if (!result.contains(item)) {
                        result.add(item);
                    }
                });
        }
        return result.isEmpty() ? new ArrayList<>(fallback) : result;
    }

    private static int effectiveItemCount(List<? extends String> configured, List<Item> fallback) {
        return effectiveItems(configured, fallback).size();
    }

    /**
     * Returns empty for an unparsable or unregistered id and for a lookup giving null or
     * Items.f_41852_. Otherwise it returns a stack whose count is raised to at least 1.
     */
    private static Optional<ItemStack> configuredItem(String itemId, int count) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            return Optional.empty();
        }

        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            return Optional.empty();
        }

        return Optional.of(new ItemStack(item, Math.max(1, count)));
    }

    /**
     * Parses configured, under the label 'configured loot', only to test for emptiness. The
     * returned list is copied text that the caller parses again.
     */
    private static List<String> effectiveEntryTexts(
        List<? extends String> configured,
        List<? extends String> fallback
    ) {
        return LootEntry.loadConfiguredEntries(configured, "configured loot").isEmpty()
            ? new ArrayList<>(fallback)
            : new ArrayList<>(configured);
    }

    /**
     * Like effectiveEntryTexts, but returns parsed entries, falling back to the defaults parsed
     * under the same category label.
     */
    private static List<LootEntry> effectiveEntries(
        List<? extends String> configured,
        List<? extends String> fallback,
        String category
    ) {
        List<LootEntry> entries = LootEntry.loadConfiguredEntries(configured, category);
        return entries.isEmpty() ? LootEntry.loadConfiguredEntries(fallback, category) : entries;
    }

    private static int entryCount(
        List<? extends String> configured,
        List<? extends String> fallback,
        String category
    ) {
        return effectiveEntries(configured, fallback, category).size();
    }

    /**
     * Chances of 100 or more succeed, and 0 or less fail, without drawing a random value. In
     * between, the check is random.m_188503_(100) < chancePercent, so a chance of 30 passes when
     * the draw is below 30.
     */
    private static boolean roll(RandomSource random, int chancePercent) {
        return chancePercent >= 100 || chancePercent > 0 && random.m_188503_(100) < chancePercent;
    }

    /**
     * A maximum below the minimum collapses to the minimum, so between(r, 5, 2) returns 5 without
     * drawing; equal bounds also skip the draw.
     */
    private static int between(RandomSource random, int minimum, int maximum) {
        int safeMaximum = Math.max(minimum, maximum);
        return minimum == safeMaximum ? minimum : Mth.m_216271_(random, minimum, safeMaximum);
    }

    // Scales by a percentage; the fractional part is rounded up with matching probability.
    private static int scaled(int value, int percent, RandomSource random) {
        // Counts are held in hundredths as a long: value 3 at 150 percent is 450, giving 4 with a
        // remainder of 50 that adds one more when random.m_188503_(100) is below 50. Negative
        // values become 0, percentages below 100 become 100, and the result is clamped to
        // Integer.MAX_VALUE.
        long scaledHundredths = (long) Math.max(0, value) * Math.max(100, percent);
        int result = (int) Math.min(Integer.MAX_VALUE, scaledHundredths / 100L);
        int remainder = (int) (scaledHundredths % 100L);
        if (result < Integer.MAX_VALUE && remainder > 0 && random.m_188503_(100) < remainder) {
            result++;
        }
        return result;
    }

    /**
     * Snapshot built by validation; every count is taken from effective lists after fallback to
     * defaults.
     */
    record Validation(
        ResourceLocation crateId,
        boolean cratePresent,
        int variantBlockCount,
        int enabledVariantCount,
        int gunCount,
        int ammoCount,
        int attachmentCount,
        int jackpotGunCount,
        int trinketCount,
        boolean rationPresent,
        int juggernautPieces,
        int armyGearPieces,
        int gasMaskCount,
        int militaryArmorPieces,
        int basicMedicalItemCount,
        int advancedMedicalItemCount,
        int explosiveItemCount,
        int repairItemCount,
        int survivalItemCount,
        int buildingItemCount,
        int foodItemCount
    ) {
        /**
         * Requires every list to be non-empty and every enabled variant to resolve a block.
         * Juggernaut armor must resolve to exactly four distinct items, no more and no fewer.
         */
        boolean isReady() {
            return cratePresent
                && enabledVariantCount > 0
                && variantBlockCount == enabledVariantCount
                && gunCount > 0
                && ammoCount > 0
                && attachmentCount > 0
                && jackpotGunCount > 0
                && trinketCount > 0
                && rationPresent
                && juggernautPieces == 4
                && armyGearPieces > 0
                && gasMaskCount > 0
                && militaryArmorPieces > 0
                && basicMedicalItemCount > 0
                && advancedMedicalItemCount > 0
                && explosiveItemCount > 0
                && repairItemCount > 0
                && survivalItemCount > 0
                && buildingItemCount > 0
                && foodItemCount > 0;
        }
    }

    /**
     * Places stacks into randomly chosen slot indices. Each index is handed out at most once, so
     * later adds never overwrite earlier ones, and hasSpace turns false once every index has been
     * used.
     */
    private static final class SlotFiller {
        private final Container container;
        private final RandomSource random;
        private final List<Integer> availableSlots = new ArrayList<>();

        private SlotFiller(Container container, RandomSource random) {
            this.container = container;
            this.random = random;
            // Every slot index is tracked as free at creation, whatever the container held before.
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                availableSlots.add(slot);
            }
        }

        private boolean hasSpace() {
            return !availableSlots.isEmpty();
        }

        private int availableSlotCount() {
            return availableSlots.size();
        }

        private void add(ItemStack source) {
            // Uncapped form: the limit is the current free-slot count, so only space stops it.
            addLimited(source, availableSlots.size());
        }

        /**
         * Splits source into copies of at most Math.max(1, stack.m_41741_()) items, each into one
         * random free slot. It stops when the whole count is placed, slots run out or maximumSlots
         * is reached, and any remainder is not placed. With a per-slot cap of 64, a count of 100
         * takes two slots (64 and 36). Returns the number of slots used.
         */
        private int addLimited(ItemStack source, int maximumSlots) {
            if (source.m_41619_()) {
                return 0;
            }

            int remaining = source.m_41613_();
            int slotsUsed = 0;
            while (remaining > 0 && hasSpace() && slotsUsed < maximumSlots) {
                ItemStack stack = source.m_41777_();
                int count = Math.min(remaining, Math.max(1, stack.m_41741_()));
                stack.m_41764_(count);
                int slotListIndex = random.m_188503_(availableSlots.size());
                container.m_6836_(availableSlots.remove(slotListIndex), stack);
                remaining -= count;
                slotsUsed++;
            }
            return slotsUsed;
        }
    }
}

/*
 * Fills an airdrop container with loot drawn from a fixed sequence of independent categories, each
 * gated by its own percentage chance read from AirdropConfig, and also resolves the crate block
 * and a readiness report from the same settings. fill computes one loot percentage up front, and
 * most categories draw a base count, stretch it with scaled, and hand stacks to a SlotFiller that
 * scatters them into random free slots. Once the filler has no free slot, each later category
 * places nothing. Guns and jackpot guns share one set of chosen ids, and the first gun found can
 * decide the first ammo pick. validation resolves the same configuration lists the loot code
 * reads, so its counts reflect what fill could place.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** Selects independent weighted loot categories for each airdrop. */
final class MilitaryLoot {
    /**
     * Curios tag keys; an item qualifies as a trinket only if its stack matches at least one of
     * these thirteen tags.
     */
    private static final List<TagKey<Item>> CURIO_TAGS = List.of(
            curioTag("curio"), curioTag("trinkets"), curioTag("back"),
            curioTag("belt"), curioTag("body"), curioTag("bracelet"),
            curioTag("charm"), curioTag("extra"), curioTag("feet"),
            curioTag("hands"), curioTag("head"), curioTag("necklace"), curioTag("ring"));

    /**
     * Static once-only flags, so a missing crate block or missing gun-pack loot is logged a single
     * time rather than on every airdrop.
     */
    private static boolean loggedMissingCrate;
    private static boolean loggedMissingTacz;

    private MilitaryLoot() {
    }

    /**
     * Returns the configured crate block if its id parses and is registered to a block other than
     * Blocks.f_50016_; otherwise it logs once and falls back to Blocks.f_50618_.
     */
    static Block crateBlock() {
        ResourceLocation configuredId = ResourceLocation.m_135820_(AirdropConfig.CRATE_BLOCK.get());
        if (configuredId != null && ForgeRegistries.BLOCKS.containsKey(configuredId)) {
            Block configured = ForgeRegistries.BLOCKS.getValue(configuredId);
            if (configured != null && configured != Blocks.f_50016_) {
                return configured;
            }
        }

        if (!loggedMissingCrate) {
            loggedMissingCrate = true;
            DeceasedAirdropsMod.LOGGER.error(
                    "Configured airdrop crate block '{}' is missing; falling back to minecraft:barrel",
                    AirdropConfig.CRATE_BLOCK.get());
        }
        // The fallback named as minecraft:barrel in the log message above.
        return Blocks.f_50618_;
    }

    /**
     * Default fill: 100 percent loot and a player distance of 0, so the juggernaut category can
     * only roll if its configured minimum distance is 0 or less.
     */
    static void fill(Container container, RandomSource random) {
        fill(container, random, 100, 0);
    }

    /**
     * Same as the full overload with a nearest player distance of 0.
     */
    static void fill(Container container, RandomSource random, int distanceLootPercent) {
        fill(container, random, distanceLootPercent, 0);
    }

    /**
     * Runs every category in a fixed order; since free slots are consumed as items land, earlier
     * categories effectively get priority when the container is small.
     */
    static void fill(
            Container container,
            RandomSource random,
            int distanceLootPercent,
            int nearestPlayerDistance) {
        SlotFiller filler = new SlotFiller(container, random);
        ResourceLocation matchingAmmo = null;
        // Distance percentages below 100 are raised to 100, then multiplied by the weekend factor;
        // for example 120 with a multiplier of 2 gives 240, while 80 with a multiplier of 1 gives
        // 100.
        int lootPercent = Math.max(100, distanceLootPercent) * WeekendEvent.lootMultiplier();
        // Shared by the normal gun and jackpot loops and passed to each lookup along with the
        // chosen ids.
        Set<ResourceLocation> selectedGunIds = new HashSet<>();

        if (roll(random, AirdropConfig.GUN_CHANCE_PERCENT.get())) {
            int gunCount = scaled(between(
                    random,
                    AirdropConfig.GUNS_MIN.get(),
                    AirdropConfig.GUNS_MAX.get()
            ), lootPercent, random);
            // Each loop here also checks hasSpace, so a full container ends the category early
            // instead of building stacks that could not be placed.
            for (int index = 0; index < gunCount && filler.hasSpace(); index++) {
                Optional<TaczLootSupport.GunDrop> gun = TaczLootSupport.randomGun(random, selectedGunIds);
                // An empty result means no gun is available at all, so the loop stops and the
                // once-only error is logged.
                if (gun.isEmpty()) {
                    logMissingTaczLoot();
                    break;
                }
                filler.add(gun.get().stack());
                selectedGunIds.add(gun.get().id());
                // Only the first gun's ammo id is kept; it is used by the first ammo roll below.
                if (matchingAmmo == null) {
                    matchingAmmo = gun.get().ammoId();
                }
            }
        }

        // Jackpot guns come from the configured id list and are rolled even when the normal gun
        // category failed; the base count of 1 can grow to 2 or more through scaled.
        if (roll(random, AirdropConfig.JACKPOT_GUN_CHANCE_PERCENT.get())) {
            int jackpotCount = scaled(1, lootPercent, random);
            for (int index = 0; index < jackpotCount && filler.hasSpace(); index++) {
                Optional<TaczLootSupport.GunDrop> jackpot =
                        TaczLootSupport.randomConfiguredGun(random, AirdropConfig.JACKPOT_GUN_IDS.get(), selectedGunIds);
                // Unlike the normal gun loop, an empty jackpot lookup does not end the loop or log
                // anything; that iteration simply adds nothing.
                if (jackpot.isPresent()) {
                    filler.add(jackpot.get().stack());
                    selectedGunIds.add(jackpot.get().id());
                    if (matchingAmmo == null) {
                        matchingAmmo = jackpot.get().ammoId();
                    }
                }
            }
        }

        // selectedAmmoIds records each ammo type placed so later random picks receive it.
        if (roll(random, AirdropConfig.AMMO_CHANCE_PERCENT.get())) {
            Set<ResourceLocation> selectedAmmoIds = new HashSet<>();
            int ammoRolls = scaled(between(
                    random,
                    AirdropConfig.AMMO_ROLLS_MIN.get(),
                    AirdropConfig.AMMO_ROLLS_MAX.get()
            ), lootPercent, random);
            for (int index = 0; index < ammoRolls && filler.hasSpace(); index++) {
                Optional<TaczLootSupport.AmmoDefinition> ammo;
                // With the match option on and a gun already placed, the first ammo stack uses
                // that gun's ammo instead of a rarity-weighted random type.
                if (index == 0 && matchingAmmo != null && AirdropConfig.MATCH_FIRST_AMMO_TO_GUN.get()) {
                    ammo = TaczLootSupport.ammo(matchingAmmo);
                } else {
                    ammo = AmmoRarity.randomAmmo(random, selectedAmmoIds);
                }

                if (ammo.isEmpty()) {
                    logMissingTaczLoot();
                    break;
                }

                AmmoRarity rarity = AmmoRarity.classify(ammo.get());
                int requested = rarity.randomCount(random);
                // Cap per ammo type: for a stack size of 64 and 2 stacks per type the cap is 128,
                // so a rarity request of 200 rounds becomes 128.
                int safetyCap = ammo.get().stackSize() * AirdropConfig.AMMO_MAX_STACKS_PER_TYPE.get();
                // Math.max(1, ...) keeps the count at least 1 even if the stack size or stack
                // limit is configured as 0.
                int count = Math.min(requested, Math.max(1, safetyCap));
                Optional<ItemStack> ammoStack = TaczLootSupport.buildAmmo(ammo.get().id(), count);
                if (ammoStack.isPresent()) {
                    filler.add(ammoStack.get());
                    selectedAmmoIds.add(ammo.get().id());
                }
            }
        }

        if (roll(random, AirdropConfig.ATTACHMENT_CHANCE_PERCENT.get())) {
            int count = scaled(between(
                    random,
                    AirdropConfig.ATTACHMENTS_MIN.get(),
                    AirdropConfig.ATTACHMENTS_MAX.get()
            ), lootPercent, random);
            for (int index = 0; index < count && filler.hasSpace(); index++) {
                Optional<ItemStack> attachment = TaczLootSupport.randomAttachment(random);
                if (attachment.isEmpty()) {
                    logMissingTaczLoot();
                    break;
                }
                filler.add(attachment.get());
            }
        }

        if (roll(random, AirdropConfig.TRINKET_CHANCE_PERCENT.get())) {
            // A mutable copy, because picked trinkets are removed below so the same item is never
            // chosen twice in one drop.
            List<Item> trinkets = new ArrayList<>(trinkets());
            int count = scaled(between(
                    random,
                    AirdropConfig.TRINKETS_MIN.get(),
                    AirdropConfig.TRINKETS_MAX.get()
            ), lootPercent, random);
            for (int index = 0; index < count && !trinkets.isEmpty() && filler.hasSpace(); index++) {
                // The loop stops early when the count is reached, the list runs out or no slots
                // remain.
                filler.add(new ItemStack(trinkets.remove(random.m_188503_(trinkets.size()))));
            }
        }

        if (roll(random, AirdropConfig.RATION_CHANCE_PERCENT.get())) {
            int count = scaled(between(
                    random,
                    AirdropConfig.RATION_COUNT_MIN.get(),
                    AirdropConfig.RATION_COUNT_MAX.get()
            ), lootPercent, random);
            configuredItem(AirdropConfig.RATION_ITEM.get(), count).ifPresent(filler::add);
        }

        // Distance is checked first, so the chance roll only consumes a random value when the
        // nearest player is far enough away.
        if (nearestPlayerDistance >= AirdropConfig.JUGGERNAUT_MINIMUM_DISTANCE.get()
                && roll(random, AirdropConfig.JUGGERNAUT_CHANCE_PERCENT.get())) {
            List<String> armorIds = new ArrayList<>(AirdropConfig.JUGGERNAUT_ITEMS.get());
            int configuredCount = AirdropConfig.JUGGERNAUT_PIECES_PER_SUCCESS.get();
            // With the ignore option on, the configured piece count is used exactly; otherwise it
            // grows with the loot percentage like the other categories.
            int armorCount = AirdropConfig.JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS.get()
                    ? configuredCount
                    : scaled(configuredCount, lootPercent, random);

            for (int index = 0; index < armorCount && !armorIds.isEmpty() && filler.hasSpace(); index++) {
                // Removing the chosen id means each armor piece appears at most once; ids that
                // fail to resolve still use up one iteration.
                String armorId = armorIds.remove(random.m_188503_(armorIds.size()));
                configuredItem(armorId, 1).ifPresent(filler::add);
            }
        }

        if (roll(random, AirdropConfig.GOLDEN_APPLE_CHANCE_PERCENT.get())) {
            // The base count is scaled when the stack is built; this first apple add has no
            // hasSpace check, so with a full container addLimited simply places nothing.
            int count = between(
                    random,
                    AirdropConfig.GOLDEN_APPLE_COUNT_MIN.get(),
                    AirdropConfig.GOLDEN_APPLE_COUNT_MAX.get()
            );
            filler.add(new ItemStack(Items.f_42436_, scaled(count, lootPercent, random)));
        }
        // The cache, enchanted apple and mold rolls are independent of each other and of the plain
        // apple roll, so one drop can contain several of them.
        if (roll(random, AirdropConfig.GOLDEN_APPLE_CACHE_CHANCE_PERCENT.get()) && filler.hasSpace()) {
            filler.add(new ItemStack(Items.f_42436_,
                    scaled(AirdropConfig.GOLDEN_APPLE_CACHE_COUNT.get(), lootPercent, random)));
        }
        if (roll(random, AirdropConfig.ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT.get()) && filler.hasSpace()) {
            filler.add(new ItemStack(Items.f_42437_, scaled(1, lootPercent, random)));
        }
        if (roll(random, AirdropConfig.FIFTY_BMG_MOLD_CHANCE_PERCENT.get()) && filler.hasSpace()) {
            configuredItem(AirdropConfig.FIFTY_BMG_MOLD_ITEM.get(), 1).ifPresent(filler::add);
        }
        // The remaining categories each do their own chance roll and space check inside their
        // helper methods.
        addMedicalLoot(filler, random, lootPercent);
        addWeightedCategory(filler, random,
                AirdropConfig.EXPLOSIVES_CHANCE_PERCENT.get(),
                AirdropConfig.EXPLOSIVES_ROLLS_MIN.get(),
                AirdropConfig.EXPLOSIVES_ROLLS_MAX.get(),
                AirdropConfig.EXPLOSIVES_ENTRIES.get(), "explosives", lootPercent);
        addRandomEquipment(filler, random,
                AirdropConfig.ARMY_GEAR_CHANCE_PERCENT.get(), AirdropConfig.ARMY_GEAR_ITEMS.get(), lootPercent);
        addRandomEquipment(filler, random,
                AirdropConfig.GAS_MASK_CHANCE_PERCENT.get(), AirdropConfig.GAS_MASK_ITEMS.get(), lootPercent);
        addRandomEquipment(filler, random,
                AirdropConfig.MILITARY_ARMOR_CHANCE_PERCENT.get(), AirdropConfig.MILITARY_ARMOR_ITEMS.get(), lootPercent);
        addWeightedCategory(filler, random,
                AirdropConfig.REPAIR_CHANCE_PERCENT.get(),
                AirdropConfig.REPAIR_ROLLS_MIN.get(),
                AirdropConfig.REPAIR_ROLLS_MAX.get(),
                AirdropConfig.REPAIR_ENTRIES.get(), "repair supplies", lootPercent);
        addSurvivalLoot(filler, random, lootPercent);
        addWeightedCategory(filler, random,
                AirdropConfig.BUILDING_CHANCE_PERCENT.get(),
                AirdropConfig.BUILDING_ROLLS_MIN.get(),
                AirdropConfig.BUILDING_ROLLS_MAX.get(),
                AirdropConfig.BUILDING_ENTRIES.get(), "building materials", lootPercent);
        addBonusLoot(filler, random, lootPercent);
    }

    /**
     * Gathers a snapshot of which configured pieces resolve; each count goes through the same
     * lookups the loot code uses, so an unknown or blank id counts as missing.
     */
    static Validation validation() {
        ResourceLocation crateId = ResourceLocation.m_135820_(AirdropConfig.CRATE_BLOCK.get());
        boolean cratePresent = crateId != null && ForgeRegistries.BLOCKS.containsKey(crateId);
        boolean rationPresent = configuredItem(AirdropConfig.RATION_ITEM.get(), 1).isPresent();
        int armorPieces = 0;
        for (String armorId : AirdropConfig.JUGGERNAUT_ITEMS.get()) {
            if (configuredItem(armorId, 1).isPresent()) {
                armorPieces++;
            }
        }
        // These three counts use configuredItemCount, so duplicate ids in a list are counted once
        // per listed entry.
        int armyGearPieces = configuredItemCount(AirdropConfig.ARMY_GEAR_ITEMS.get());
        int gasMaskCount = configuredItemCount(AirdropConfig.GAS_MASK_ITEMS.get());
        int militaryArmorPieces = configuredItemCount(AirdropConfig.MILITARY_ARMOR_ITEMS.get());
        boolean fiftyBmgMoldPresent = configuredItem(
                AirdropConfig.FIFTY_BMG_MOLD_ITEM.get(), 1).isPresent();
        int basicMedicalItems = configuredEntryCount(
                AirdropConfig.BASIC_MEDICAL_ENTRIES.get(), "basic medical supplies");
        int advancedMedicalItems = configuredEntryCount(
                AirdropConfig.ADVANCED_MEDICAL_ENTRIES.get(), "advanced medical supplies");
        int explosiveItems = configuredEntryCount(
                AirdropConfig.EXPLOSIVES_ENTRIES.get(), "explosives");
        int repairItems = configuredEntryCount(AirdropConfig.REPAIR_ENTRIES.get(), "repair supplies");
        // Uses survivalEntries so the count excludes entries that are also gas masks, matching
        // what addSurvivalLoot can actually pick.
        int survivalItems = survivalEntries().size();
        int buildingItems = configuredEntryCount(
                AirdropConfig.BUILDING_ENTRIES.get(), "building materials");

        // Argument order must match the record component order below, since the record is
        // positional.
        return new Validation(
                crateId,
                cratePresent,
                TaczLootSupport.isAvailable(),
                TaczLootSupport.gunCount(),
                TaczLootSupport.ammoCount(),
                TaczLootSupport.attachmentCount(),
                TaczLootSupport.configuredGunCount(AirdropConfig.JACKPOT_GUN_IDS.get()),
                trinkets().size(),
                rationPresent,
                armorPieces,
                armyGearPieces,
                gasMaskCount,
                militaryArmorPieces,
                fiftyBmgMoldPresent,
                basicMedicalItems,
                advancedMedicalItems,
                explosiveItems,
                repairItems,
                survivalItems,
                buildingItems
        );
    }

    /**
     * Bonus loot has no chance gate or upfront space check; it runs whenever the no-argument entry
     * loader returns something, and addWeightedLoot stops once the container is full.
     */
    private static void addBonusLoot(SlotFiller filler, RandomSource random, int lootPercent) {
        List<LootEntry> entries = LootEntry.loadConfiguredEntries();

        if (entries.isEmpty()) {
            return;
        }

        int minimum = AirdropConfig.BONUS_LOOT_ROLLS_MIN.get();
        // Clamping the maximum to the minimum keeps a reversed configuration from producing an
        // invalid range; between would clamp it too.
        int maximum = Math.max(minimum, AirdropConfig.BONUS_LOOT_ROLLS_MAX.get());
        int rolls = scaled(between(random, minimum, maximum), lootPercent, random);

        addWeightedLoot(filler, random, entries, rolls);
    }

    /**
     * Shared path for the explosives, repair and building categories: chance, space, load entries,
     * scale the roll count, then place weighted picks.
     */
    private static void addWeightedCategory(SlotFiller filler, RandomSource random,
                                            int chancePercent, int rollsMinimum, int rollsMaximum,
                                            List<? extends String> configuredEntries,
                                            String categoryName, int lootPercent) {
        // Chance is rolled before the space check, so a full container does not change how many
        // random values the chance step consumes.
        if (!roll(random, chancePercent) || !filler.hasSpace()) {
            return;
        }

        List<LootEntry> entries = LootEntry.loadConfiguredEntries(configuredEntries, categoryName);
        if (entries.isEmpty()) {
            return;
        }

        int rolls = scaled(between(random, rollsMinimum, rollsMaximum), lootPercent, random);
        addWeightedLoot(filler, random, entries, rolls);
    }

    /**
     * Basic and advanced medical supplies are rolled separately but share one slot budget, so
     * together they occupy at most the configured medical slot limit.
     */
    private static void addMedicalLoot(SlotFiller filler, RandomSource random, int lootPercent) {
        boolean basicSelected = roll(random, AirdropConfig.BASIC_MEDICAL_CHANCE_PERCENT.get());
        boolean advancedSelected = roll(random, AirdropConfig.ADVANCED_MEDICAL_CHANCE_PERCENT.get());
        // Equivalent to (neither selected) or (no space), because && binds tighter than ||.
        if (!basicSelected && !advancedSelected || !filler.hasSpace()) {
            return;
        }

        List<LootEntry> basicEntries = basicSelected
                ? LootEntry.loadConfiguredEntries(
                AirdropConfig.BASIC_MEDICAL_ENTRIES.get(), "basic medical supplies")
                : List.of();
        List<LootEntry> advancedEntries = advancedSelected
                ? LootEntry.loadConfiguredEntries(
                AirdropConfig.ADVANCED_MEDICAL_ENTRIES.get(), "advanced medical supplies")
                : List.of();
        if (basicEntries.isEmpty() && advancedEntries.isEmpty()) {
            return;
        }

        // The slot budget cannot exceed the free slots, so with a limit of 4 and only 2 free slots
        // the budget is 2.
        int maximumSlots = Math.min(AirdropConfig.MEDICAL_MAXIMUM_SLOTS.get(), filler.availableSlotCount());
        int selectedCategories = (basicEntries.isEmpty() ? 0 : 1) + (advancedEntries.isEmpty() ? 0 : 1);
        // The lower bound gives each non-empty category at least one slot when the budget allows;
        // with both present and a budget of 3 the target is 2 or 3, with a budget of 1 it is
        // exactly 1.
        int targetSlots = between(random, Math.min(selectedCategories, maximumSlots), maximumSlots);
        int usedSlots = 0;

        // When both lists have entries, a random boolean decides which goes first, so under a
        // tight budget neither kind is always the one squeezed out.
        if (!basicEntries.isEmpty() && !advancedEntries.isEmpty() && random.m_188499_()) {
            usedSlots += addMedicalStack(
                    filler, random, advancedEntries, targetSlots - usedSlots, lootPercent);
            usedSlots += addMedicalStack(
                    filler, random, basicEntries, targetSlots - usedSlots, lootPercent);
        } else {
            if (!basicEntries.isEmpty()) {
                usedSlots += addMedicalStack(
                        filler, random, basicEntries, targetSlots - usedSlots, lootPercent);
            }
            if (!advancedEntries.isEmpty()) {
                usedSlots += addMedicalStack(
                        filler, random, advancedEntries, targetSlots - usedSlots, lootPercent);
            }
        }

        // Tops up the remaining budget with extra stacks from a random non-empty list.
        while (usedSlots < targetSlots && filler.hasSpace()) {
            List<LootEntry> entries = basicEntries.isEmpty()
                    ? advancedEntries
                    : advancedEntries.isEmpty()
                    ? basicEntries
                    : random.m_188499_() ? basicEntries : advancedEntries;
            int added = addMedicalStack(filler, random, entries, targetSlots - usedSlots, lootPercent);
            // A stack that placed nothing (zero count or no space) would loop forever otherwise,
            // so the loop ends on the first zero result.
            if (added <= 0) {
                break;
            }
            usedSlots += added;
        }
    }

    /**
     * Places one weighted pick, split across at most remainingSlots slots, and returns how many
     * slots it used so the caller can track the budget.
     */
    private static int addMedicalStack(SlotFiller filler, RandomSource random,
                                       List<LootEntry> entries, int remainingSlots, int lootPercent) {
        if (entries.isEmpty() || remainingSlots <= 0) {
            return 0;
        }

        LootEntry selected = randomEntry(random, entries);
        int count = scaled(between(random, selected.minimum(), selected.maximum()), lootPercent, random);
        // A count above the item's stack limit can spill into several slots, which is why the slot
        // limit is passed on.
        return filler.addLimited(new ItemStack(selected.item(), count), remainingSlots);
    }

    /**
     * Picks distinct equipment items; the base of one item can become two or more at higher loot
     * percentages, and unresolved ids are dropped before picking.
     */
    private static void addRandomEquipment(SlotFiller filler, RandomSource random,
                                           int chancePercent, List<? extends String> itemIds,
                                           int lootPercent) {
        if (!roll(random, chancePercent) || !filler.hasSpace()) {
            return;
        }

        List<ItemStack> items = configuredItems(itemIds);
        // At 150 percent, scaled(1) gives 1 plus a 50 percent chance of a second item.
        int itemCount = scaled(1, lootPercent, random);
        for (int index = 0; index < itemCount && !items.isEmpty() && filler.hasSpace(); index++) {
            filler.add(items.remove(random.m_188503_(items.size())));
        }
    }

    /**
     * Same shape as addWeightedCategory, but the entries come from survivalEntries so gas masks
     * are filtered out.
     */
    private static void addSurvivalLoot(SlotFiller filler, RandomSource random, int lootPercent) {
        if (!roll(random, AirdropConfig.SURVIVAL_CHANCE_PERCENT.get()) || !filler.hasSpace()) {
            return;
        }

        List<LootEntry> entries = survivalEntries();
        if (entries.isEmpty()) {
            return;
        }

        int rolls = scaled(between(
                random,
                AirdropConfig.SURVIVAL_ROLLS_MIN.get(),
                AirdropConfig.SURVIVAL_ROLLS_MAX.get()
        ), lootPercent, random);
        addWeightedLoot(filler, random, entries, rolls);
    }

    /**
     * Loads survival entries and strips any whose id is also listed as a gas mask, leaving gas
     * masks to their own category; gas mask ids that fail to parse are skipped.
     */
    private static List<LootEntry> survivalEntries() {
        List<LootEntry> entries = LootEntry.loadConfiguredEntries(
                AirdropConfig.SURVIVAL_ENTRIES.get(), "survival equipment");
        Set<ResourceLocation> gasMaskIds = new HashSet<>();
        for (String itemId : AirdropConfig.GAS_MASK_ITEMS.get()) {
            ResourceLocation id = ResourceLocation.m_135820_(itemId);
            if (id != null) {
                gasMaskIds.add(id);
            }
        }
        entries.removeIf(entry -> gasMaskIds.contains(entry.itemId()));
        return entries;
    }

    /**
     * Places one weighted pick per roll; per-entry counts come from the entry's own range and are
     * not scaled by the loot percentage, only the number of rolls is.
     */
    private static void addWeightedLoot(SlotFiller filler, RandomSource random,
                                        List<LootEntry> entries, int rolls) {
        // The total weight is computed once per call because the entry list does not change during
        // the loop.
        int totalWeight = entries.stream().mapToInt(LootEntry::weight).sum();
        for (int roll = 0; roll < rolls && filler.hasSpace(); roll++) {
            LootEntry selected = randomEntry(random, entries, totalWeight);
            int count = between(random, selected.minimum(), selected.maximum());
            filler.add(new ItemStack(selected.item(), count));
        }
    }

    /**
     * Convenience overload that sums the weights for a single pick.
     */
    private static LootEntry randomEntry(RandomSource random, List<LootEntry> entries) {
        return randomEntry(random, entries, entries.stream().mapToInt(LootEntry::weight).sum());
    }

    /**
     * Cumulative weight walk: with weights 3 and 1, a draw of 2 becomes -1 after the first entry
     * and picks it, while a draw of 3 becomes 0, then -1 at the second entry and picks that. The
     * list must not be empty, because entries.get(0) is read first; every caller checks this
     * beforehand.
     */
    private static LootEntry randomEntry(RandomSource random, List<LootEntry> entries, int totalWeight) {
        int selectedWeight = random.m_188503_(totalWeight);
        // Fallback when the walk never goes negative.
        LootEntry selected = entries.get(0);
        for (LootEntry entry : entries) {
            selectedWeight -= entry.weight();
            if (selectedWeight < 0) {
                selected = entry;
                break;
            }
        }
        return selected;
    }

    /**
     * Counts entries the loader accepts for a category, used only by validation.
     */
    private static int configuredEntryCount(List<? extends String> entries, String categoryName) {
        return LootEntry.loadConfiguredEntries(entries, categoryName).size();
    }

    /**
     * Counts listed ids that resolve to a real item; an id listed twice counts twice.
     */
    private static int configuredItemCount(List<? extends String> itemIds) {
        int count = 0;
        for (String itemId : itemIds) {
            if (configuredItem(itemId, 1).isPresent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one single-count stack per resolvable id, in list order; callers remove from this
     * list to pick without repeats.
     */
    private static List<ItemStack> configuredItems(List<? extends String> itemIds) {
        List<ItemStack> items = new ArrayList<>();
        for (String itemId : itemIds) {
            configuredItem(itemId, 1).ifPresent(items::add);
        }
        return items;
    }

    /**
     * Resolves the trinket config into distinct items that carry a curios tag; ids that do not
     * parse, are unregistered, resolve to Items.f_41852_, repeat an earlier item or match no
     * curios tag are left out.
     */
    private static List<Item> trinkets() {
        List<Item> result = new ArrayList<>();
        for (String itemId : AirdropConfig.TRINKET_ITEMS.get()) {
            ResourceLocation id = ResourceLocation.m_135820_(itemId);
            if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // result.contains keeps two ids that resolve to the same item from doubling that
            // item's pick chance.
            if (item != null && item != Items.f_41852_ && !result.contains(item)) {
                ItemStack stack = new ItemStack(item);
                if (CURIO_TAGS.stream().anyMatch(stack::m_204117_)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Resolves an id to a stack, returning empty for ids that do not parse, are unregistered or
     * resolve to Items.f_41852_; the count is raised to at least 1.
     */
    private static Optional<ItemStack> configuredItem(String itemId, int count) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            return Optional.empty();
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item == null || item == Items.f_41852_
                ? Optional.empty()
                : Optional.of(new ItemStack(item, Math.max(1, count)));
    }

    /**
     * Builds an item tag key in the curios namespace for the given slot path.
     */
    private static TagKey<Item> curioTag(String path) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", path));
    }

    /**
     * Percent roll: 100 or more always succeeds without drawing, 0 or less always fails without
     * drawing, anything between compares one draw bounded by 100 against the chance.
     */
    private static boolean roll(RandomSource random, int chancePercent) {
        return chancePercent >= 100 || chancePercent > 0 && random.m_188503_(100) < chancePercent;
    }

    /**
     * Inclusive range helper; a maximum below the minimum is treated as the minimum, and equal
     * bounds return the minimum without consuming a random value.
     */
    private static int between(RandomSource random, int minimum, int maximum) {
        int safeMaximum = Math.max(minimum, maximum);
        return minimum == safeMaximum ? minimum : Mth.m_216271_(random, minimum, safeMaximum);
    }

    /**
     * Scales a count by a percentage with probabilistic rounding: 3 at 150 percent is 450
     * hundredths, giving 4 plus a 50 percent chance of 5. Negative values become 0 and percentages
     * below 100 count as 100, so the result is never below a non-negative input.
     */
    private static int scaled(int value, int percent, RandomSource random) {
        // long arithmetic keeps large counts times large percentages from overflowing before the
        // division.
        long scaledHundredths = (long) Math.max(0, value) * Math.max(100, percent);
        int result = (int) Math.min(Integer.MAX_VALUE, scaledHundredths / 100L);
        int remainder = (int) (scaledHundredths % 100L);
        // The fractional part becomes the chance of rounding up; at Integer.MAX_VALUE no increment
        // happens, so the result cannot wrap.
        if (result < Integer.MAX_VALUE && remainder > 0 && random.m_188503_(100) < remainder) {
            result++;
        }
        return result;
    }

    /**
     * Shared by the gun, ammo and attachment loops; the flag keeps repeated failures from flooding
     * the log.
     */
    private static void logMissingTaczLoot() {
        if (!loggedMissingTacz) {
            loggedMissingTacz = true;
            DeceasedAirdropsMod.LOGGER.error(
                    "No TaCZ guns or ammunition were available. Run /airdrop validate after gun packs load.");
        }
    }

    /**
     * Readiness report from validation; each count says how many configured pieces resolved, and
     * cratePresent only checks block registration.
     */
    record Validation(
            ResourceLocation crateId,
            boolean cratePresent,
            boolean taczPresent,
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
            boolean fiftyBmgMoldPresent,
            int basicMedicalItemCount,
            int advancedMedicalItemCount,
            int explosiveItemCount,
            int repairItemCount,
            int survivalItemCount,
            int buildingItemCount
    ) {
        /**
         * Ready only when every category has something to give; the juggernaut check demands
         * exactly four resolved pieces, not merely some.
         */
        boolean isReady() {
            return cratePresent && taczPresent && gunCount > 0 && ammoCount > 0 && attachmentCount > 0
                    && jackpotGunCount > 0 && trinketCount > 0 && rationPresent && juggernautPieces == 4
                    && armyGearPieces > 0 && gasMaskCount > 0 && militaryArmorPieces > 0
                    && fiftyBmgMoldPresent && basicMedicalItemCount > 0
                    && advancedMedicalItemCount > 0 && explosiveItemCount > 0
                    && repairItemCount > 0 && survivalItemCount > 0
                    && buildingItemCount > 0;
        }
    }

    /**
     * Places stacks into random free slots of one container and writes to each slot at most once
     * per fill call.
     */
    private static final class SlotFiller {
        private final Container container;
        private final RandomSource random;
        /**
         * Container slot indices not yet written; each placement removes its index, so a slot is
         * never overwritten within one fill.
         */
        private final List<Integer> availableSlots = new ArrayList<>();

        private SlotFiller(Container container, RandomSource random) {
            this.container = container;
            this.random = random;

            // One index per slot reported by m_6643_ at construction time.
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

        /**
         * Places the whole stack with no slot limit beyond the free slots that remain.
         */
        private void add(ItemStack source) {
            addLimited(source, availableSlots.size());
        }

        /**
         * Splits the source into copies no larger than the stack limit and drops each copy into a
         * random free slot, stopping when the count is used up, free slots run out or maximumSlots
         * is reached. Whatever does not fit is discarded, and the return value is the number of
         * slots written.
         */
        private int addLimited(ItemStack source, int maximumSlots) {
            // A source for which m_41619_ holds writes nothing and reports 0 slots.
            if (source.m_41619_()) {
                return 0;
            }

            int remaining = source.m_41613_();
            int slotsUsed = 0;
            while (remaining > 0 && hasSpace() && slotsUsed < maximumSlots) {
                ItemStack stack = source.m_41777_();
                // Math.max(1, ...) guarantees progress even if the reported stack limit is 0, so
                // the loop cannot spin without reducing remaining.
                int count = Math.min(remaining, Math.max(1, stack.m_41741_()));
                stack.m_41764_(count);
                // Picking a random position in the free list, rather than the next slot, spreads
                // the loot across the container.
                int slotListIndex = random.m_188503_(availableSlots.size());
                container.m_6836_(availableSlots.remove(slotListIndex), stack);
                remaining -= count;
                slotsUsed++;
            }
            return slotsUsed;
        }
    }
}

/*
 * Ranks ammo definitions into tiers, then uses the tiers to weight random ammo picks and to size
 * the stacks. classify tries config overrides first, then keywords in the id path, then stack-size
 * thresholds. randomAmmo sums tier weights over the non-excluded ammo and walks the list to pick
 * one, and randomCount draws an amount from the chosen tier's configured range. counts tallies how
 * many definitions land in each tier for the validate report.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Buckets every TaCZ ammunition item into common, uncommon, rare, and exotic
 * tiers. Exact item overrides win before the identifier heuristics.
 */
enum AmmoRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EXOTIC;

    /**
     * Order matters: explosive keywords and stacks of 12 or fewer become EXOTIC before the RARE
     * keywords are tested. With no keyword, a stack of 30 is RARE, 40 is UNCOMMON and 64 is
     * COMMON.
     */
    static AmmoRarity classify(TaczLootSupport.AmmoDefinition ammo) {
        Optional<AmmoRarity> override = configuredOverride(ammo.id());
        if (override.isPresent()) {
            return override.get();
        }

        String path = ammo.id().m_135815_().toLowerCase(Locale.ROOT);

        if (containsAny(path, "rocket", "rpg", "grenade", "missile", "mortar", "artillery", "warhead")) {
            return EXOTIC;
        }
        if (ammo.stackSize() <= 12) {
            return EXOTIC;
        }

        if (containsAny(path, "50bmg", "338", "dragon_breath", "aphe")
                || path.endsWith("he")) {
            return RARE;
        }
        if (ammo.stackSize() <= 30) {
            return RARE;
        }
        if (ammo.stackSize() <= 48) {
            return UNCOMMON;
        }
        return COMMON;
    }

    /**
     * Subtracts each candidate's weight from the roll and returns the first one that takes it
     * below zero. For example, with weights 10 and 5 and a roll of 12, the steps give 2 and then
     * -3, so the second candidate is picked. Returns empty when exclusion leaves nothing or the
     * weights sum to 0 or less.
     */
    static Optional<TaczLootSupport.AmmoDefinition> randomAmmo(
            RandomSource random,
            Set<ResourceLocation> excludedIds
    ) {
        List<TaczLootSupport.AmmoDefinition> candidates = new ArrayList<>();
        int totalWeight = 0;

        for (TaczLootSupport.AmmoDefinition ammo : TaczLootSupport.ammoDefinitions()) {
            if (excludedIds.contains(ammo.id())) {
                continue;
            }
            candidates.add(ammo);
            // classify runs again in the selection loop, so both passes read the tier weights from
            // config separately.
            totalWeight += classify(ammo).selectionWeight();
        }

        if (candidates.isEmpty() || totalWeight <= 0) {
            return Optional.empty();
        }

        int selectedWeight = random.m_188503_(totalWeight);
        for (TaczLootSupport.AmmoDefinition candidate : candidates) {
            selectedWeight -= classify(candidate).selectionWeight();
            if (selectedWeight < 0) {
                return Optional.of(candidate);
            }
        }
        // Fallback when the loop ends without a pick.
        return Optional.of(candidates.get(candidates.size() - 1));
    }

    /**
     * A maximum below the minimum is lifted to the minimum, so a reversed range such as 20 to 10
     * always returns 20. Equal bounds return without drawing.
     */
    int randomCount(RandomSource random) {
        int minimum = minimumCount();
        int maximum = Math.max(minimum, maximumCount());
        return minimum == maximum ? minimum : minimum + random.m_188503_(maximum - minimum + 1);
    }

    /**
     * Classifies every definition on each call, so the totals follow the current overrides and
     * config.
     */
    static Counts counts() {
        int common = 0;
        int uncommon = 0;
        int rare = 0;
        int exotic = 0;

        for (TaczLootSupport.AmmoDefinition ammo : TaczLootSupport.ammoDefinitions()) {
            switch (classify(ammo)) {
                case COMMON -> common++;
                case UNCOMMON -> uncommon++;
                case RARE -> rare++;
                case EXOTIC -> exotic++;
            }
        }

        return new Counts(common, uncommon, rare, exotic);
    }

    private int minimumCount() {
        return switch (this) {
            case COMMON -> AirdropConfig.AMMO_COUNT_MIN.get();
            case UNCOMMON -> AirdropConfig.UNCOMMON_AMMO_COUNT_MIN.get();
            case RARE -> AirdropConfig.RARE_AMMO_COUNT_MIN.get();
            case EXOTIC -> AirdropConfig.EXOTIC_AMMO_COUNT_MIN.get();
        };
    }

    private int maximumCount() {
        return switch (this) {
            case COMMON -> AirdropConfig.AMMO_COUNT_MAX.get();
            case UNCOMMON -> AirdropConfig.UNCOMMON_AMMO_COUNT_MAX.get();
            case RARE -> AirdropConfig.RARE_AMMO_COUNT_MAX.get();
            case EXOTIC -> AirdropConfig.EXOTIC_AMMO_COUNT_MAX.get();
        };
    }

    private int selectionWeight() {
        return switch (this) {
            case COMMON -> AirdropConfig.COMMON_AMMO_WEIGHT.get();
            case UNCOMMON -> AirdropConfig.UNCOMMON_AMMO_WEIGHT.get();
            case RARE -> AirdropConfig.RARE_AMMO_WEIGHT.get();
            case EXOTIC -> AirdropConfig.EXOTIC_AMMO_WEIGHT.get();
        };
    }

    /**
     * Entries take the form id|tier, and an entry that does not split into exactly two parts is
     * skipped. The first entry naming this id decides: an unknown tier name there gives no
     * override and later entries are not checked. Tier names are upper-cased before lookup, so
     * "rare" gives RARE.
     */
    private static Optional<AmmoRarity> configuredOverride(ResourceLocation ammoId) {
        for (String text : AirdropConfig.AMMO_RARITY_OVERRIDES.get()) {
            String[] parts = text.split("\\|", -1);
            if (parts.length != 2) continue;
            ResourceLocation configuredId = ResourceLocation.m_135820_(parts[0].trim());
            if (!ammoId.equals(configuredId)) continue;
            try {
                return Optional.of(valueOf(parts[1].trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Uses plain substring tests, so a fragment such as 338 matches anywhere in the path.
     */
    private static boolean containsAny(String value, String... fragments) {
        for (String fragment : fragments) {
            if (value.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    record Counts(int common, int uncommon, int rare, int exotic) {
    }
}

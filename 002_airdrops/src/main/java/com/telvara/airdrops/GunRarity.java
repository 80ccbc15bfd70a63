/*
 * Sorts TaCZ guns into four rarity tiers and uses the tiers to weight a random gun pick for
 * airdrops. A gun's tier comes from the first matching entry in the configured override list.
 * Otherwise it comes from the rarity of the gun's ammunition, and a gun whose ammo is unknown
 * falls back to COMMON. Each public call builds one ammo-by-id map from TaczLootSupport and reuses
 * it for every gun it classifies. Tier weights are read from AirdropConfig at the moment of the
 * pick.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Classifies the TaCZ guns that an airdrop may award, by configured override
 * or else by the rarity of the ammunition they use.
 */
enum GunRarity {
    COMMON, UNCOMMON, RARE, LEGENDARY;

    /**
     * Per-tier totals over every gun that TaczLootSupport reports at the time counts() runs.
     */
    record Counts(int common, int uncommon, int rare, int legendary) {}

    private record WeightedGun(TaczLootSupport.GunDefinition gun, int weight) {}

    static GunRarity classify(TaczLootSupport.GunDefinition gun) {
        return classify(gun, ammoById());
    }

    static Optional<TaczLootSupport.GunDefinition> randomGun(RandomSource random, Set<ResourceLocation> excludedGunIds) {
        List<WeightedGun> guns = new ArrayList<>();
        int totalWeight = 0;
        Map<ResourceLocation, TaczLootSupport.AmmoDefinition> ammoById = ammoById();

        for (TaczLootSupport.GunDefinition gun : TaczLootSupport.gunDefinitions()) {
            if (excludedGunIds.contains(gun.id())) {
                continue;
            }

            GunRarity rarity = classify(gun, ammoById);
            // Weights are configured per tier, so all guns in one tier have the same chance.
            int weight = rarity.selectionWeight();
            guns.add(new WeightedGun(gun, weight));
            totalWeight += weight;
        }

        // No pick is possible when every gun is excluded, or when the weights sum to zero or less.
        if (guns.isEmpty() || totalWeight <= 0) {
            return Optional.empty();
        }

        int selected = random.m_188503_(totalWeight);
        // Walks the guns in list order, subtracting each weight from the draw, and the first gun
        // that takes it below zero wins. With weights 10, 5 and 1 and a draw of 12, the first gun
        // leaves 2 and the second takes it to -3, so the second gun is returned.
        for (WeightedGun candidate : guns) {
            selected -= candidate.weight();
            if (selected < 0) {
                return Optional.of(candidate.gun());
            }
        }
        // Reached only when no gun took the draw below zero.
        return Optional.of(guns.get(guns.size() - 1).gun());
    }

    static Counts counts() {
        int common = 0;
        int uncommon = 0;
        int rare = 0;
        int legendary = 0;
        Map<ResourceLocation, TaczLootSupport.AmmoDefinition> ammoById = ammoById();

        for (TaczLootSupport.GunDefinition gun : TaczLootSupport.gunDefinitions()) {
            switch (classify(gun, ammoById)) {
                case COMMON -> common++;
                case UNCOMMON -> uncommon++;
                case RARE -> rare++;
                case LEGENDARY -> legendary++;
            }
        }
        return new Counts(common, uncommon, rare, legendary);
    }

    private static GunRarity classify(
            TaczLootSupport.GunDefinition gun,
            Map<ResourceLocation, TaczLootSupport.AmmoDefinition> ammoById
    ) {
        Optional<GunRarity> override = configuredOverride(gun.id());
        if (override.isPresent()) {
            return override.get();
        }

        // Ammo tiers map one to one onto gun tiers, with EXOTIC becoming LEGENDARY. A gun whose
        // ammo id is not in the map is COMMON.
        TaczLootSupport.AmmoDefinition ammo = ammoById.get(gun.ammoId());
        if (ammo == null) {
            return COMMON;
        }
        return switch (AmmoRarity.classify(ammo)) {
            case COMMON -> COMMON;
            case UNCOMMON -> UNCOMMON;
            case RARE -> RARE;
            case EXOTIC -> LEGENDARY;
        };
    }

    /**
     * If two ammo definitions share an id, the later one replaces the earlier.
     */
    private static Map<ResourceLocation, TaczLootSupport.AmmoDefinition> ammoById() {
        Map<ResourceLocation, TaczLootSupport.AmmoDefinition> ammoById = new HashMap<>();
        for (TaczLootSupport.AmmoDefinition ammo : TaczLootSupport.ammoDefinitions()) {
            ammoById.put(ammo.id(), ammo);
        }
        return ammoById;
    }

    private int selectionWeight() {
        return switch (this) {
            case COMMON -> AirdropConfig.COMMON_GUN_WEIGHT.get();
            case UNCOMMON -> AirdropConfig.UNCOMMON_GUN_WEIGHT.get();
            case RARE -> AirdropConfig.RARE_GUN_WEIGHT.get();
            case LEGENDARY -> AirdropConfig.LEGENDARY_GUN_WEIGHT.get();
        };
    }

    /**
     * Entries have the form id|TIER and are matched in list order. The tier name may be in any
     * letter case. An unknown tier name on the first matching entry yields no override, and later
     * entries for the same id are not tried.
     */
    private static Optional<GunRarity> configuredOverride(ResourceLocation gunId) {
        for (String rawOverride : AirdropConfig.GUN_RARITY_OVERRIDES.get()) {
            // The -1 limit keeps trailing empty pieces, so an entry like a:b|RARE| splits into
            // three parts and is skipped. The same happens to any entry without exactly one bar.
            String[] parts = rawOverride.split("\\|", -1);
            if (parts.length != 2) {
                continue;
            }
            ResourceLocation configuredId = ResourceLocation.m_135820_(parts[0].trim());
            if (!gunId.equals(configuredId)) {
                continue;
            }
            try {
                return Optional.of(valueOf(parts[1].trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }
}

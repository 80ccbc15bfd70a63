/*
 * Declares every airdrop setting as a Forge config value and assembles them into one
 * ForgeConfigSpec. A static initializer walks a single builder through nested sections: schedule,
 * drop, variants with seven themed subsections, weekendEvent, and then the loot sections. Each
 * define call adds a key to the TOML layout and returns the handle stored in a public static
 * field. Small helpers share ranges and validators for percentages, item lists, weighted entry
 * lists and variant options, while private predicates check raw values. SPEC is assigned last,
 * once every value has been defined.
 */
package com.telvara.airdrops;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static state. Settings are read through the public static handles, which carry file
 * contents only after SPEC has been registered with and loaded by Forge.
 */
public final class AirdropConfig {
    /**
     * Names accepted as the category part of a categoryChanceMultipliers entry. isVariantChance
     * lowercases its input before the lookup, so every name here must itself be lowercase or it
     * can never match. Set.of rejects duplicate elements, so repeating a name would fail class
     * initialization. Only the rare variant's default list uses all 21 names, and juggernaut
     * appears in no other default list.
     */
    private static final Set<String> VARIANT_LOOT_CATEGORIES = Set.of(
        "guns", "jackpot_guns", "ammo", "attachments", "trinkets", "rations", "juggernaut",
        "golden_apples", "golden_apple_cache", "enchanted_golden_apple", "basic_medical",
        "advanced_medical", "explosives", "army_gear", "gas_masks", "military_armor",
        "repair", "survival", "building", "food", "bonus");

    /**
     * Assigned at the end of the static block from builder.build(), so it holds exactly the values
     * defined before that call.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Stored under schedule.enabled. The weekendEvent section reuses the key enabled, and the two
     * stay distinct only because they sit under different section paths.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue INTERVAL_MINUTES;
    public static final ForgeConfigSpec.IntValue WARNING_SECONDS;
    public static final ForgeConfigSpec.IntValue MINIMUM_PLAYERS;
    /**
     * Its validator compares ignoring case, so the stored string keeps whatever case the file
     * uses, e.g. "Retry" passes as written.
     */
    public static final ForgeConfigSpec.ConfigValue<String> FAILED_DROP_BEHAVIOR;
    public static final ForgeConfigSpec.IntValue FAILED_DROP_RETRY_SECONDS;

    public static final ForgeConfigSpec.IntValue MINIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAXIMUM_DISTANCE;
    /**
     * Field names and TOML keys differ here: this field is stored as drop.nearbyMinimumDistance
     * and the next one as drop.nearbyMaximumDistance. Search by the key string when tracing a
     * value from a file.
     */
    public static final ForgeConfigSpec.IntValue GROUP_CENTER_MINIMUM_OFFSET;
    public static final ForgeConfigSpec.IntValue GROUP_CENTER_MAXIMUM_OFFSET;
    public static final ForgeConfigSpec.IntValue SPAWN_ATTEMPTS_PER_PLAYER;
    public static final ForgeConfigSpec.BooleanValue LONG_RANGE_ENABLED;
    public static final ForgeConfigSpec.IntValue LONG_RANGE_MINIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue LONG_RANGE_MAXIMUM_DISTANCE;
    /**
     * Its range starts at 0, unlike the long-range radii, whose lower bound is 16.
     */
    public static final ForgeConfigSpec.IntValue MINIMUM_DISTANCE_FROM_ANY_PLAYER;
    public static final ForgeConfigSpec.IntValue MEDIUM_DISTANCE_THRESHOLD;
    /**
     * Percent scale where 100 is the base amount. With a floor of 100, this setting can never
     * shrink loot, and its ceiling of 1000 is ten times the base on the same scale.
     */
    public static final ForgeConfigSpec.IntValue MEDIUM_DISTANCE_LOOT_PERCENT;
    public static final ForgeConfigSpec.IntValue FAR_DISTANCE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue FAR_DISTANCE_LOOT_PERCENT;
    public static final ForgeConfigSpec.BooleanValue BLACKLIST_OCEANS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_BIOMES;

    public static final ForgeConfigSpec.IntValue LIFETIME_MINUTES;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_COORDINATES;
    public static final ForgeConfigSpec.BooleanValue SHOW_HOLOGRAM;
    public static final ForgeConfigSpec.BooleanValue SHOW_PARTICLES;
    public static final ForgeConfigSpec.ConfigValue<String> CRATE_BLOCK;
    public static final ForgeConfigSpec.BooleanValue REMOVE_WHEN_EMPTY;
    public static final ForgeConfigSpec.IntValue EMPTY_REMOVAL_DELAY_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_LOOTED;
    /**
     * Each variant has a triple of fields: weight, block and chance list. Every triple is built by
     * the same three helpers, so each variant subsection holds identical key names.
     */
    public static final ForgeConfigSpec.IntValue COMMON_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> COMMON_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COMMON_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue FOOD_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> FOOD_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FOOD_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue MEDICAL_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> MEDICAL_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MEDICAL_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue CONSTRUCTION_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> CONSTRUCTION_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CONSTRUCTION_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue WEAPONS_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> WEAPONS_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WEAPONS_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue MILITARY_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> MILITARY_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MILITARY_VARIANT_CHANCES;
    public static final ForgeConfigSpec.IntValue RARE_VARIANT_WEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> RARE_VARIANT_BLOCK;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RARE_VARIANT_CHANCES;
    /**
     * The weekend handles are defined without per-option builder comments, so the generated file
     * shows only the section description above them.
     */
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_FORCE_ACTIVE;
    public static final ForgeConfigSpec.ConfigValue<String> WEEKEND_EVENT_TIME_ZONE;
    public static final ForgeConfigSpec.IntValue WEEKEND_EVENT_LOOT_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_FASTER_DROPS;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_ANNOUNCEMENTS;

    /**
     * Stored under weaponsAndAmmo with weapon and accessory key names. GUN_CHANCE_PERCENT is
     * weaponChancePercent, ATTACHMENT_CHANCE_PERCENT is accessoryChancePercent, and
     * JACKPOT_GUN_CHANCE_PERCENT is rareWeaponChancePercent.
     */
    public static final ForgeConfigSpec.IntValue GUN_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue GUNS_MIN;
    public static final ForgeConfigSpec.IntValue GUNS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WEAPON_ITEMS;
    public static final ForgeConfigSpec.IntValue AMMO_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue AMMO_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue AMMO_ROLLS_MAX;
    public static final ForgeConfigSpec.IntValue AMMO_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue AMMO_COUNT_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AMMO_ITEMS;
    public static final ForgeConfigSpec.IntValue ATTACHMENT_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue ATTACHMENTS_MIN;
    public static final ForgeConfigSpec.IntValue ATTACHMENTS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ACCESSORY_ITEMS;
    public static final ForgeConfigSpec.IntValue JACKPOT_GUN_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RARE_WEAPON_ITEMS;

    /**
     * Trinket fields live in the utilityItems section under the generic keys chancePercent,
     * minimum, maximum and items.
     */
    public static final ForgeConfigSpec.IntValue TRINKET_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue TRINKETS_MIN;
    public static final ForgeConfigSpec.IntValue TRINKETS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TRINKET_ITEMS;
    public static final ForgeConfigSpec.IntValue RATION_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue RATION_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue RATION_COUNT_MAX;
    public static final ForgeConfigSpec.ConfigValue<String> RATION_ITEM;
    public static final ForgeConfigSpec.IntValue JUGGERNAUT_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue JUGGERNAUT_MINIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue JUGGERNAUT_PIECES_PER_SUCCESS;
    public static final ForgeConfigSpec.BooleanValue JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> JUGGERNAUT_ITEMS;
    public static final ForgeConfigSpec.IntValue GOLDEN_APPLE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue GOLDEN_APPLE_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue GOLDEN_APPLE_COUNT_MAX;
    public static final ForgeConfigSpec.IntValue GOLDEN_APPLE_CACHE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue GOLDEN_APPLE_CACHE_COUNT;

    /**
     * Entry lists in this group are item_id|minimum|maximum|weight strings. isLootEntry checks
     * each element, while the plain item lists hold bare resource locations only.
     */
    public static final ForgeConfigSpec.IntValue BASIC_MEDICAL_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BASIC_MEDICAL_ENTRIES;
    public static final ForgeConfigSpec.IntValue ADVANCED_MEDICAL_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ADVANCED_MEDICAL_ENTRIES;
    public static final ForgeConfigSpec.IntValue MEDICAL_MAXIMUM_SLOTS;
    public static final ForgeConfigSpec.IntValue EXPLOSIVES_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue EXPLOSIVES_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue EXPLOSIVES_ROLLS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXPLOSIVES_ENTRIES;
    public static final ForgeConfigSpec.IntValue ARMY_GEAR_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ARMY_GEAR_ITEMS;
    public static final ForgeConfigSpec.IntValue GAS_MASK_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GAS_MASK_ITEMS;
    public static final ForgeConfigSpec.IntValue MILITARY_ARMOR_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MILITARY_ARMOR_ITEMS;
    public static final ForgeConfigSpec.IntValue REPAIR_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue REPAIR_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue REPAIR_ROLLS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REPAIR_ENTRIES;
    public static final ForgeConfigSpec.IntValue SURVIVAL_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue SURVIVAL_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue SURVIVAL_ROLLS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SURVIVAL_ENTRIES;
    public static final ForgeConfigSpec.IntValue BUILDING_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue BUILDING_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue BUILDING_ROLLS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BUILDING_ENTRIES;
    /**
     * The food section defines rolls and entries but no chance percent of its own, unlike the
     * other roll-based sections.
     */
    public static final ForgeConfigSpec.IntValue FOOD_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue FOOD_ROLLS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FOOD_ENTRIES;
    public static final ForgeConfigSpec.IntValue ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BONUS_LOOT_ENTRIES;
    public static final ForgeConfigSpec.IntValue BONUS_LOOT_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue BONUS_LOOT_ROLLS_MAX;

    static {
        // For the class to compile, each static final field must be assigned exactly once in this
        // block, so a new field needs its define call here. Call order sets the key order and
        // nesting in the generated file. Each push opens a section that the matching pop closes,
        // and the pairs are balanced so every top-level section begins at the root.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Keys defined until the next pop are written as schedule.<key>.
        builder.comment("Automatic airdrop scheduling").push("schedule");
        ENABLED = builder
            .comment("Enable automatic airdrops. Manual commands still work when false.")
            .define("enabled", true);
        INTERVAL_MINUTES = builder
            .comment("Minutes between successful automatic airdrops.")
            .defineInRange("intervalMinutes", 60, 1, 10080);
        WARNING_SECONDS = builder
            .comment("Seconds before a drop to announce a warning. Use 0 to disable.")
            .defineInRange("warningSeconds", 60, 0, 3600);
        MINIMUM_PLAYERS = builder
            .comment("Minimum online players required for an automatic drop.")
            .defineInRange("minimumPlayers", 1, 1, 1000);
        // Uses define with a predicate. A value that is not a String, or not one of the two words
        // in any case, fails validation.
        FAILED_DROP_BEHAVIOR = builder
            .comment("Failed landing behavior: retry or destroyed.")
            .define("failedDropBehavior", "retry", AirdropConfig::isFailedDropBehavior);
        // The lower bound of 10 stops the retry delay from going below ten seconds, even though
        // other delays here may be 0.
        FAILED_DROP_RETRY_SECONDS = builder
            .comment("Seconds before another safe-location search.")
            .defineInRange("failedDropRetrySeconds", 60, 10, 3600);
        builder.pop();

        builder.comment("Airdrop location, safety, display, and cleanup").push("drop");
        // The minimum and maximum share the range 16..1000, and the maximum defaults to its own
        // upper bound. Each value is validated alone, so nothing in the spec keeps the minimum
        // below the maximum.
        MINIMUM_DISTANCE = builder
            .comment("Minimum distance for /deaddrop summon <player>.")
            .defineInRange("minimumDistance", 150, 16, 1000);
        MAXIMUM_DISTANCE = builder
            .comment("Maximum distance for /deaddrop summon <player>.")
            .defineInRange("maximumDistance", 1000, 16, 1000);
        // Unlike the summon distances, both nearby bounds may be 0.
        GROUP_CENTER_MINIMUM_OFFSET = builder
            .comment("Minimum distance for nearby random-player drops.")
            .defineInRange("nearbyMinimumDistance", 100, 0, 1000);
        GROUP_CENTER_MAXIMUM_OFFSET = builder
            .comment("Maximum distance for nearby random-player drops.")
            .defineInRange("nearbyMaximumDistance", 250, 0, 1000);
        // Default 128 within 8..512. The per-player description comes from the option text; this
        // line only bounds the number.
        SPAWN_ATTEMPTS_PER_PLAYER = builder
            .comment("Safe-landing attempts allocated equally to every eligible online player.")
            .defineInRange("spawnAttemptsPerPlayer", 128, 8, 512);
        LONG_RANGE_ENABLED = builder
            .comment("Use the anonymous long-range global race for automatic and no-player commands.")
            .define("longRangeEnabled", true);
        // Long-range bounds reach 30000, far past the 1000 ceiling of the summon and nearby
        // distances.
        LONG_RANGE_MINIMUM_DISTANCE = builder
            .comment("Minimum search radius from each online player.")
            .defineInRange("longRangeMinimumDistance", 1000, 16, 30000);
        LONG_RANGE_MAXIMUM_DISTANCE = builder
            .comment("Maximum distance from the nearest online player.")
            .defineInRange("longRangeMaximumDistance", 5000, 16, 30000);
        MINIMUM_DISTANCE_FROM_ANY_PLAYER = builder
            .comment("A long-range landing must be at least this far from every online player.")
            .defineInRange("minimumDistanceFromAnyPlayer", 1000, 0, 30000);
        // The defaults 2500 and 4000 place the medium threshold below the far threshold, and the
        // matching loot percents default to 150 and 200.
        MEDIUM_DISTANCE_THRESHOLD = builder
            .comment("Distance where the medium loot bonus begins.")
            .defineInRange("mediumDistanceThreshold", 2500, 16, 30000);
        MEDIUM_DISTANCE_LOOT_PERCENT = builder
            .comment("Medium-distance loot amount; 150 is 1.5x.")
            .defineInRange("mediumDistanceLootPercent", 150, 100, 1000);
        FAR_DISTANCE_THRESHOLD = builder
            .comment("Distance where the far loot bonus begins.")
            .defineInRange("farDistanceThreshold", 4000, 16, 30000);
        FAR_DISTANCE_LOOT_PERCENT = builder
            .comment("Far-distance loot amount; 200 is 2x.")
            .defineInRange("farDistanceLootPercent", 200, 100, 1000);
        // A plain boolean kept separate from blacklistedBiomes, so ocean exclusion needs no biome
        // IDs in the list.
        BLACKLIST_OCEANS = builder
            .comment("Prevent airdrops from landing in ocean biomes.")
            .define("blacklistOceans", true);
        // The empty default is allowed by defineListAllowEmpty. Each element must pass
        // isResourceLocation, e.g. "minecraft:plains".
        BLACKLISTED_BIOMES = builder
            .comment("Additional biome IDs where airdrops cannot land.")
            .defineListAllowEmpty(
                "blacklistedBiomes",
                List.of(),
                AirdropConfig::isResourceLocation);

        // The range 1..1440 keeps every crate's lifetime positive, so 0 cannot be used to mean no
        // expiry.
        LIFETIME_MINUTES = builder
            .comment("Minutes before an unopened or partially looted crate disappears.")
            .defineInRange("lifetimeMinutes", 20, 1, 1440);
        ANNOUNCE_COORDINATES = builder
            .comment("Include exact coordinates in announcements.")
            .define("announceCoordinates", true);
        SHOW_HOLOGRAM = builder
            .comment("Show a vanilla floating label above each crate.")
            .define("showHologram", true);
        SHOW_PARTICLES = builder
            .comment("Show vanilla particles above active crates.")
            .define("showParticles", true);
        // The validator only runs the string through ResourceLocation.m_135820_. No block registry
        // is consulted, so a well-formed ID for a block that does not exist still passes here.
        CRATE_BLOCK = builder
            .comment("Fallback inventory block for airdrops.")
            .define("crateBlock", "minecraft:barrel", AirdropConfig::isResourceLocation);
        REMOVE_WHEN_EMPTY = builder
            .comment("Remove an airdrop after every item is taken.")
            .define("removeWhenEmpty", true);
        // Zero is within range, and the upper bound is 300 seconds.
        EMPTY_REMOVAL_DELAY_SECONDS = builder
            .comment("Seconds an empty crate remains before removal.")
            .defineInRange("emptyRemovalDelaySeconds", 5, 0, 300);
        ANNOUNCE_LOOTED = builder
            .comment("Announce when a completely looted airdrop is removed.")
            .define("announceLooted", true);
        builder.pop();

        // Opens variants, which holds seven subsections. Each uses the keys weight, block and
        // categoryChanceMultipliers, and the repeated keys are kept apart by path, e.g.
        // variants.common.weight versus variants.rare.weight.
        builder.comment("Weighted themed airdrop variants").push("variants");
        builder.push("common");
        // The default weights 24, 18, 16, 14, 12, 11 and 5 add up to 100, so each default equals
        // its share of that total; rare holds 5 of 100. The range 0..10000 lets any variant be set
        // to 0.
        COMMON_VARIANT_WEIGHT = variantWeight(builder, 24);
        COMMON_VARIANT_BLOCK = variantBlock(builder, "minecraft:barrel");
        // Each entry is a category from VARIANT_LOOT_CATEGORIES plus a multiplier from 0 to 1000.
        // A list names only some categories; common, for example, has no explosives entry.
        COMMON_VARIANT_CHANCES = variantChances(builder, List.of(
            "guns|27",
            "ammo|28",
            "attachments|18",
            "trinkets|83",
            "rations|86",
            "basic_medical|100",
            "advanced_medical|25",
            "repair|88",
            "survival|334",
            "building|143",
            "food|35",
            "bonus|100"));
        builder.pop();
        builder.push("food");
        FOOD_VARIANT_WEIGHT = variantWeight(builder, 18);
        FOOD_VARIANT_BLOCK = variantBlock(builder, "minecraft:light_blue_shulker_box");
        // The food variant's default names five categories, all of them about supplies.
        FOOD_VARIANT_CHANCES = variantChances(builder, List.of(
            "rations|100",
            "basic_medical|20",
            "survival|100",
            "food|100",
            "bonus|25"));
        builder.pop();
        builder.push("medical");
        MEDICAL_VARIANT_WEIGHT = variantWeight(builder, 16);
        MEDICAL_VARIANT_BLOCK = variantBlock(builder, "minecraft:red_shulker_box");
        MEDICAL_VARIANT_CHANCES = variantChances(builder, List.of(
            "basic_medical|200",
            "advanced_medical|325",
            "gas_masks|100",
            "survival|100",
            "food|25",
            "bonus|25"));
        builder.pop();
        builder.push("construction");
        CONSTRUCTION_VARIANT_WEIGHT = variantWeight(builder, 14);
        CONSTRUCTION_VARIANT_BLOCK = variantBlock(builder, "minecraft:orange_shulker_box");
        CONSTRUCTION_VARIANT_CHANCES = variantChances(builder, List.of(
            "basic_medical|50",
            "repair|250",
            "survival|200",
            "building|286",
            "food|20",
            "bonus|50"));
        builder.pop();
        builder.push("weapons");
        WEAPONS_VARIANT_WEIGHT = variantWeight(builder, 12);
        WEAPONS_VARIANT_BLOCK = variantBlock(builder, "minecraft:gray_shulker_box");
        // The weapons default names seven categories and includes explosives, which the common
        // default lacks.
        WEAPONS_VARIANT_CHANCES = variantChances(builder, List.of(
            "guns|120",
            "ammo|112",
            "attachments|146",
            "basic_medical|50",
            "explosives|143",
            "repair|150",
            "bonus|50"));
        builder.pop();
        builder.push("military");
        MILITARY_VARIANT_WEIGHT = variantWeight(builder, 11);
        MILITARY_VARIANT_BLOCK = variantBlock(builder, "minecraft:green_shulker_box");
        // The military default lists every category except juggernaut. Each is at 100 apart from
        // food at 35.
        MILITARY_VARIANT_CHANCES = variantChances(builder, List.of(
            "guns|100",
            "jackpot_guns|100",
            "ammo|100",
            "attachments|100",
            "trinkets|100",
            "rations|100",
            "golden_apples|100",
            "golden_apple_cache|100",
            "enchanted_golden_apple|100",
            "basic_medical|100",
            "advanced_medical|100",
            "explosives|100",
            "army_gear|100",
            "gas_masks|100",
            "military_armor|100",
            "repair|100",
            "survival|100",
            "building|100",
            "food|35",
            "bonus|100"));
        builder.pop();
        builder.push("rare");
        RARE_VARIANT_WEIGHT = variantWeight(builder, 5);
        RARE_VARIANT_BLOCK = variantBlock(builder, "minecraft:black_shulker_box");
        // The rare default lists all 21 categories. On the option's own scale, where 100 keeps the
        // base chance, jackpot_guns|834 applied to the default rareWeaponChancePercent of 5 reads
        // as 5 × 8.34 ≈ 41.7 percent.
        RARE_VARIANT_CHANCES = variantChances(builder, List.of(
            "guns|134",
            "jackpot_guns|834",
            "ammo|112",
            "attachments|182",
            "trinkets|167",
            "rations|115",
            "juggernaut|100",
            "golden_apples|200",
            "golden_apple_cache|500",
            "enchanted_golden_apple|500",
            "basic_medical|120",
            "advanced_medical|200",
            "explosives|200",
            "army_gear|215",
            "gas_masks|250",
            "military_armor|334",
            "repair|150",
            "survival|200",
            "building|115",
            "food|40",
            "bonus|100"));
        builder.pop();
        // The second pop closes variants after rare and returns to the root before weekendEvent
        // opens.
        builder.pop();

        builder.comment("Automatic Saturday-and-Sunday event").push("weekendEvent");
        WEEKEND_EVENT_ENABLED = builder.define("enabled", true);
        WEEKEND_EVENT_FORCE_ACTIVE = builder.define("forceActive", false);
        // The default must itself pass isTimeZone. "America/Los_Angeles" is a region ID that
        // ZoneId.of accepts.
        WEEKEND_EVENT_TIME_ZONE = builder.define(
            "timeZone",
            "America/Los_Angeles",
            AirdropConfig::isTimeZone);
        // Integer-only, 1 to 10, so a fractional factor such as 1.5 cannot be set here, unlike the
        // percent-based distance bonuses.
        WEEKEND_EVENT_LOOT_MULTIPLIER = builder.defineInRange(
            "lootMultiplier",
            2,
            1,
            10);
        WEEKEND_EVENT_FASTER_DROPS = builder.define("fasterAutomaticDrops", true);
        WEEKEND_EVENT_ANNOUNCEMENTS = builder.define("announcements", true);
        builder.pop();

        builder.comment("Weapons, ammunition, and practical accessories").push("weaponsAndAmmo");
        GUN_CHANCE_PERCENT = percent(builder, "weaponChancePercent", 75, "Chance to add weapons.");
        // Min and max both default to 1 within 1..8. Like most roll and count ranges in these
        // sections, they are defined without a builder comment.
        GUNS_MIN = builder.defineInRange("weaponsMin", 1, 1, 8);
        GUNS_MAX = builder.defineInRange("weaponsMax", 1, 1, 8);
        // itemList entries are bare resource locations with no counts or weights, unlike the
        // weightedList entries further down.
        WEAPON_ITEMS = itemList(builder, "weaponItems", List.of(
            "minecraft:iron_sword", "minecraft:iron_axe", "minecraft:bow",
            "minecraft:crossbow", "minecraft:trident"));
        AMMO_CHANCE_PERCENT = percent(builder, "ammoChancePercent", 100, "Chance to add ammunition.");
        AMMO_ROLLS_MIN = builder.defineInRange("ammoRollsMin", 2, 1, 16);
        AMMO_ROLLS_MAX = builder.defineInRange("ammoRollsMax", 4, 1, 16);
        // Ammo counts may reach 1024, well above the 64 ceiling used for ration and golden-apple
        // counts.
        AMMO_COUNT_MIN = builder.defineInRange("ammoCountMin", 16, 1, 1024);
        AMMO_COUNT_MAX = builder.defineInRange("ammoCountMax", 48, 1, 1024);
        AMMO_ITEMS = itemList(builder, "ammoItems", List.of(
            "minecraft:arrow", "minecraft:spectral_arrow", "minecraft:firework_rocket"));
        ATTACHMENT_CHANCE_PERCENT = percent(builder, "accessoryChancePercent", 45, "Chance to add practical weapon accessories.");
        ATTACHMENTS_MIN = builder.defineInRange("accessoriesMin", 1, 1, 8);
        ATTACHMENTS_MAX = builder.defineInRange("accessoriesMax", 3, 1, 8);
        ACCESSORY_ITEMS = itemList(builder, "accessoryItems", List.of(
            "minecraft:shield", "minecraft:spyglass", "minecraft:flint_and_steel"));
        // Uses its own item list, rareWeaponItems, which is separate from weaponItems.
        JACKPOT_GUN_CHANCE_PERCENT = percent(builder, "rareWeaponChancePercent", 5, "Independent chance for one extra rare weapon.");
        RARE_WEAPON_ITEMS = itemList(builder, "rareWeaponItems", List.of(
            "minecraft:diamond_sword", "minecraft:diamond_axe", "minecraft:trident"));
        builder.pop();

        builder.comment("General utility items").push("utilityItems");
        // The key chancePercent recurs in utilityItems, explosives, armyGear, protectiveHeadgear,
        // militaryArmor, repairSupplies, survivalEquipment and buildingMaterials. Only the section
        // path tells these apart.
        TRINKET_CHANCE_PERCENT = percent(builder, "chancePercent", 60, "Chance to add utility items.");
        TRINKETS_MIN = builder.defineInRange("minimum", 1, 1, 8);
        TRINKETS_MAX = builder.defineInRange("maximum", 1, 1, 8);
        TRINKET_ITEMS = itemList(builder, "items", List.of(
            "minecraft:compass", "minecraft:clock", "minecraft:spyglass",
            "minecraft:lantern", "minecraft:flint_and_steel", "minecraft:shears"));
        builder.pop();

        builder.comment("Food and rare armor rewards").push("supplies");
        RATION_CHANCE_PERCENT = percent(builder, "rationChancePercent", 100, "Chance to add rations.");
        RATION_COUNT_MIN = builder.defineInRange("rationCountMin", 4, 1, 64);
        RATION_COUNT_MAX = builder.defineInRange("rationCountMax", 10, 1, 64);
        // A single item ID rather than a list, checked by isResourceLocation.
        RATION_ITEM = builder.define("rationItem",
            "minecraft:cooked_beef", AirdropConfig::isResourceLocation);
        JUGGERNAUT_CHANCE_PERCENT = percent(builder, "juggernautArmorChancePercent", 5, "Chance for one rare armor piece in a distance-eligible crate.");
        // Its default of 4000 equals the default farDistanceThreshold, but the two are separate
        // keys and can drift apart.
        JUGGERNAUT_MINIMUM_DISTANCE = builder.defineInRange("juggernautMinimumDistance", 4000, 0, 30000);
        // The range 1..4 matches the four netherite pieces in the default juggernautItems list.
        JUGGERNAUT_PIECES_PER_SUCCESS = builder.defineInRange("juggernautPiecesPerSuccess", 1, 1, 4);
        JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS = builder.define("juggernautIgnoreLootMultipliers", true);
        JUGGERNAUT_ITEMS = itemList(builder, "juggernautItems", List.of(
            "minecraft:netherite_helmet", "minecraft:netherite_chestplate",
            "minecraft:netherite_leggings", "minecraft:netherite_boots"));
        GOLDEN_APPLE_CHANCE_PERCENT = percent(builder, "goldenAppleChancePercent", 35, "Chance to add golden apples.");
        GOLDEN_APPLE_COUNT_MIN = builder.defineInRange("goldenAppleCountMin", 1, 1, 64);
        GOLDEN_APPLE_COUNT_MAX = builder.defineInRange("goldenAppleCountMax", 3, 1, 64);
        // The cache count is a single fixed value, not a min/max pair like the regular
        // golden-apple counts.
        GOLDEN_APPLE_CACHE_CHANCE_PERCENT = percent(builder, "goldenAppleCacheChancePercent", 5, "Chance for a larger golden-apple cache.");
        GOLDEN_APPLE_CACHE_COUNT = builder.defineInRange("goldenAppleCacheCount", 16, 1, 64);
        builder.pop();

        builder.comment("Medical supplies; entries are item_id|minimum|maximum|weight")
            .push("medicalSupplies");
        BASIC_MEDICAL_CHANCE_PERCENT = percent(
            builder, "basicChancePercent", 50,
            "Chance for basic supplies; default quantities are 10-15.");
        // Defaults come from StandaloneLoot lists. weightedList attaches isLootEntry to every
        // element of the file's list.
        BASIC_MEDICAL_ENTRIES = weightedList(
            builder, "basicEntries", StandaloneLoot.BASIC_MEDICAL);
        ADVANCED_MEDICAL_CHANCE_PERCENT = percent(
            builder, "advancedChancePercent", 20,
            "Chance for advanced supplies; default quantities are 6-12.");
        ADVANCED_MEDICAL_ENTRIES = weightedList(
            builder, "advancedEntries", StandaloneLoot.ADVANCED_MEDICAL);
        // The default equals the upper bound of 5, so this can only lower the slot limit.
        MEDICAL_MAXIMUM_SLOTS = builder.defineInRange(
            "maximumSlots", 5, 1, 5);
        builder.pop();
        builder.comment("Explosives").push("explosives");
        EXPLOSIVES_CHANCE_PERCENT = percent(builder, "chancePercent", 20, "Chance to add explosives.");
        EXPLOSIVES_ROLLS_MIN = builder.defineInRange("rollsMin", 1, 1, 4);
        EXPLOSIVES_ROLLS_MAX = builder.defineInRange("rollsMax", 2, 1, 4);
        // Explosive rolls range 1..4 and default to 1..2, with entries in the weighted four-field
        // format.
        EXPLOSIVES_ENTRIES = weightedList(builder, "entries", StandaloneLoot.EXPLOSIVES);
        builder.pop();

        builder.comment("Field armor").push("armyGear");
        ARMY_GEAR_CHANCE_PERCENT = percent(builder, "chancePercent", 35, "Chance to add field armor.");
        ARMY_GEAR_ITEMS = itemList(builder, "items", List.of(
            "minecraft:chainmail_helmet", "minecraft:chainmail_chestplate",
            "minecraft:chainmail_leggings", "minecraft:chainmail_boots"));
        builder.pop();

        builder.comment("Protective headgear").push("protectiveHeadgear");
        GAS_MASK_CHANCE_PERCENT = percent(builder, "chancePercent", 12, "Chance to add configured protective headgear.");
        // The default list holds a single item. Because the list may be empty, removing it leaves
        // the category with nothing to pick from.
        GAS_MASK_ITEMS = itemList(builder, "items", List.of(
            "minecraft:turtle_helmet"));
        builder.pop();

        builder.comment("High-tier armor").push("militaryArmor");
        MILITARY_ARMOR_CHANCE_PERCENT = percent(builder, "chancePercent", 18, "Chance to add a high-tier armor piece.");
        // Mixes iron and diamond pieces in one flat list, and the list format carries no weights.
        MILITARY_ARMOR_ITEMS = itemList(builder, "items", List.of(
            "minecraft:iron_helmet", "minecraft:iron_chestplate",
            "minecraft:iron_leggings", "minecraft:iron_boots",
            "minecraft:diamond_helmet", "minecraft:diamond_chestplate",
            "minecraft:diamond_leggings", "minecraft:diamond_boots"));
        builder.pop();

        builder.comment("Repair supplies").push("repairSupplies");
        REPAIR_CHANCE_PERCENT = percent(builder, "chancePercent", 40, "Chance to add repair supplies.");
        REPAIR_ROLLS_MIN = builder.defineInRange("rollsMin", 1, 1, 6);
        REPAIR_ROLLS_MAX = builder.defineInRange("rollsMax", 3, 1, 6);
        // Repair, survival and building follow the same chance, rolls and weighted-entries
        // pattern, each under its own section path.
        REPAIR_ENTRIES = weightedList(builder, "entries", StandaloneLoot.REPAIR_SUPPLIES);
        builder.pop();

        builder.comment("Survival supplies").push("survivalEquipment");
        SURVIVAL_CHANCE_PERCENT = percent(builder, "chancePercent", 30, "Chance to add survival supplies.");
        SURVIVAL_ROLLS_MIN = builder.defineInRange("rollsMin", 1, 1, 4);
        SURVIVAL_ROLLS_MAX = builder.defineInRange("rollsMax", 2, 1, 4);
        SURVIVAL_ENTRIES = weightedList(builder, "entries", StandaloneLoot.SURVIVAL_SUPPLIES);
        builder.pop();

        builder.comment("Building materials").push("buildingMaterials");
        BUILDING_CHANCE_PERCENT = percent(builder, "chancePercent", 35, "Chance to add building materials.");
        BUILDING_ROLLS_MIN = builder.defineInRange("rollsMin", 2, 1, 8);
        BUILDING_ROLLS_MAX = builder.defineInRange("rollsMax", 4, 1, 8);
        BUILDING_ENTRIES = weightedList(builder, "entries", StandaloneLoot.BUILDING_MATERIALS);
        builder.pop();

        builder.comment("Food and hydration supplies").push("foodSupplies");
        // Rolls range 1..24, the widest roll range among the loot sections, and default to 8..12.
        FOOD_ROLLS_MIN = builder.defineInRange("rollsMin", 8, 1, 24);
        FOOD_ROLLS_MAX = builder.defineInRange("rollsMax", 12, 1, 24);
        FOOD_ENTRIES = weightedList(builder, "entries", StandaloneLoot.FOOD_AND_WATER);
        builder.pop();

        builder.comment("Rare vanilla reward").push("rareJackpots");
        // The only option in rareJackpots. Like every percent helper value, it is bounded to
        // 0..100.
        ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT = percent(builder, "enchantedGoldenAppleChancePercent", 2, "Chance for one enchanted golden apple.");
        builder.pop();

        builder.comment("Extra weighted loot").push("bonusLoot");
        // "minecraft:iron_ingot|4|12|8" splits into four parts. The minimum 4 is above 0, the
        // maximum 12 is at least 4 and the weight 8 is above 0, so isLootEntry accepts it.
        BONUS_LOOT_ENTRIES = weightedList(builder, "entries", List.of(
            "minecraft:iron_ingot|4|12|8",
            "minecraft:experience_bottle|2|8|3"));
        // The bonus roll ranges start at 0, unlike every other roll range here, so bonus loot can
        // be switched off by rolls alone.
        BONUS_LOOT_ROLLS_MIN = builder.defineInRange("rollsMin", 1, 0, 16);
        BONUS_LOOT_ROLLS_MAX = builder.defineInRange("rollsMax", 2, 0, 16);
        builder.pop();

        // Any define made after this line would not be part of SPEC.
        SPEC = builder.build();
    }

    private AirdropConfig() {}

    /**
     * Gives each chance option an integer range of 0..100 and a builder comment. For example,
     * percent(builder, "chancePercent", 20, text) creates a key that defaults to 20 and rejects
     * 101.
     */
    private static ForgeConfigSpec.IntValue percent(
            ForgeConfigSpec.Builder builder,
            String name,
            int defaultValue,
            String comment) {
        return builder.comment(comment).defineInRange(name, defaultValue, 0, 100);
    }

    /**
     * Defines an item list whose elements must each pass isResourceLocation. An empty list is
     * accepted.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> itemList(
            ForgeConfigSpec.Builder builder,
            String name,
            List<String> defaults) {
        return builder.defineListAllowEmpty(
                name, defaults, AirdropConfig::isResourceLocation);
    }

    /**
     * Like itemList, but each element must pass isLootEntry's four-field check.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> weightedList(
            ForgeConfigSpec.Builder builder,
            String name,
            List<String> defaults) {
        return builder.defineListAllowEmpty(
            name, defaults, AirdropConfig::isLootEntry);
    }

    /**
     * Always writes the key weight in the current section, so callers must push a distinct variant
     * section first.
     */
    private static ForgeConfigSpec.IntValue variantWeight(
            ForgeConfigSpec.Builder builder,
            int defaultValue) {
        return builder
            .comment("Random-selection weight. Use 0 to disable this variant.")
            .defineInRange("weight", defaultValue, 0, 10000);
    }

    /**
     * Always writes the key block. The value must pass isResourceLocation, the same check as the
     * fallback crateBlock.
     */
    private static ForgeConfigSpec.ConfigValue<String> variantBlock(
            ForgeConfigSpec.Builder builder,
            String defaultValue) {
        return builder
            .comment("Inventory block used for this airdrop variant.")
            .define("block", defaultValue, AirdropConfig::isResourceLocation);
    }

    /**
     * Always writes the key categoryChanceMultipliers and attaches isVariantChance to each
     * element. A two-line comment is passed as separate strings.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> variantChances(
            ForgeConfigSpec.Builder builder,
            List<String> defaults) {
        return builder
            .comment("Category chance multipliers in category|percent format.",
                     "100 keeps the base chance, 200 doubles it, and 0 disables it.")
            .defineListAllowEmpty(
                "categoryChanceMultipliers", defaults, AirdropConfig::isVariantChance);
    }

    /**
     * The pattern match rejects non-String values, null included, before
     * ResourceLocation.m_135820_ is called. A value passes only when that call returns non-null.
     */
    private static boolean isResourceLocation(Object value) {
        return value instanceof String text
            && ResourceLocation.m_135820_(text) != null;
    }

    /**
     * Only the two words pass, in any letter case. Null or non-String values fail at the
     * instanceof test.
     */
    private static boolean isFailedDropBehavior(Object value) {
        return value instanceof String text
            && (text.equalsIgnoreCase("retry")
                || text.equalsIgnoreCase("destroyed"));
    }

    /**
     * Example: "Guns | 200" splits into "Guns " and " 200". After trimming and lowercasing, "guns"
     * is in the set and 200 lies within 0..1000, so the entry is accepted. "guns|2|3" has three
     * parts and is rejected.
     */
    private static boolean isVariantChance(Object value) {
        if (value instanceof String text) {
            // A limit of -1 keeps trailing empty fields, so "guns|" yields two parts with an empty
            // number. That entry then fails at parseInt.
            String[] parts = text.split("\\|", -1);
            if (parts.length == 2
                && VARIANT_LOOT_CATEGORIES.contains(parts[0].trim().toLowerCase())) {
                try {
                    // The number is trimmed before parsing. A value too large for an int, such as
                    // "99999999999", throws NumberFormatException and is rejected.
                    int chance = Integer.parseInt(parts[1].trim());
                    return chance >= 0 && chance <= 1000;
                } catch (NumberFormatException ignored) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * ZoneId.of throws DateTimeException both for malformed IDs and for unknown regions, since
     * ZoneRulesException extends it, so either case returns false. Fixed-offset forms such as
     * "UTC" or "+02:00" are also accepted.
     */
    private static boolean isTimeZone(Object value) {
        if (value instanceof String text) {
            try {
                ZoneId.of(text);
                return true;
            } catch (DateTimeException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Fields are parsed as written with no trimming, so "minecraft:tnt| 2|4|1" fails on " 2". The
     * -1 split limit keeps a trailing empty weight as a fourth part, which then fails to parse.
     */
    private static boolean isLootEntry(Object value) {
        if (value instanceof String text) {
            String[] parts = text.split("\\|", -1);
            if (parts.length == 4
                && ResourceLocation.m_135820_(parts[0]) != null) {
                try {
                    int minimum = Integer.parseInt(parts[1]);
                    int maximum = Integer.parseInt(parts[2]);
                    int weight = Integer.parseInt(parts[3]);
                    // The minimum must be positive, the maximum may equal the minimum for a fixed
                    // count, and the weight must be positive. "minecraft:tnt|3|2|1" fails because
                    // 2 < 3, and "minecraft:tnt|1|1|0" fails on its zero weight.
                    return minimum > 0 && maximum >= minimum && weight > 0;
                } catch (NumberFormatException ignored) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }
}

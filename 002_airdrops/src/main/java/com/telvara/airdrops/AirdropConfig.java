/*
 * Declares the airdrop mod's server configuration schema with Forge's ConfigSpec builder and
 * exposes every setting as a public static handle. The static initializer runs once, when the
 * class is first loaded. It opens one named section at a time, defines that section's keys with
 * defaults, bounds and validators, and closes it again; the finished tree is then built into SPEC.
 * Settings cover scheduling, landing search, the weekend event, and many weighted loot categories.
 * The private helpers at the bottom supply percent ranges, the shared loot-entry list shape, and
 * the string validators that decide which hand-edited values Forge accepts.
 */
package com.telvara.airdrops;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Pure holder of static config handles; it stores no loaded values itself, and each field is a
 * handle whose value comes from the config Forge binds to SPEC.
 */
public final class AirdropConfig {
    /**
     * Built schema for every key defined in the static block. It is assigned last, so it includes
     * all the sections pushed before build is called.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Schedule section handles. They control whether automatic drops happen, their spacing, the
     * warning lead time, the player threshold and what to do after a failed landing search.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue INTERVAL_MINUTES;
    public static final ForgeConfigSpec.IntValue WARNING_SECONDS;
    public static final ForgeConfigSpec.IntValue MINIMUM_PLAYERS;
    /**
     * Holds free text rather than an enum. Its validator accepts retry or destroyed in any letter
     * case, so code that reads it has to compare without regard to case.
     */
    public static final ForgeConfigSpec.ConfigValue<String> FAILED_DROP_BEHAVIOR;
    public static final ForgeConfigSpec.IntValue FAILED_DROP_RETRY_SECONDS;

    /**
     * Drop section handles. These cover distances and offsets for landing searches, city-race
     * settings, distance-based loot percents, biome filtering, crate lifetime and on-screen
     * markers.
     */
    public static final ForgeConfigSpec.IntValue MINIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAXIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue GROUP_CENTER_MINIMUM_OFFSET;
    public static final ForgeConfigSpec.IntValue GROUP_CENTER_MAXIMUM_OFFSET;
    public static final ForgeConfigSpec.IntValue SPAWN_ATTEMPTS_PER_PLAYER;
    public static final ForgeConfigSpec.BooleanValue CITY_CHALLENGE_ENABLED;
    public static final ForgeConfigSpec.IntValue CITY_CHALLENGE_MINIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue CITY_CHALLENGE_MAXIMUM_DISTANCE;
    public static final ForgeConfigSpec.IntValue MINIMUM_DISTANCE_FROM_ANY_PLAYER;
    public static final ForgeConfigSpec.IntValue MEDIUM_DISTANCE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue MEDIUM_DISTANCE_LOOT_PERCENT;
    public static final ForgeConfigSpec.IntValue FAR_DISTANCE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue FAR_DISTANCE_LOOT_PERCENT;
    public static final ForgeConfigSpec.BooleanValue PREFER_PLAYER_CITY;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_CITY_LOCATION;
    public static final ForgeConfigSpec.BooleanValue BLACKLIST_OCEANS;
    /**
     * Each element is checked on its own by isResourceLocation. An empty list is allowed and is
     * also the default.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_BIOMES;
    public static final ForgeConfigSpec.IntValue LIFETIME_MINUTES;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_COORDINATES;
    public static final ForgeConfigSpec.BooleanValue SHOW_HOLOGRAM;
    public static final ForgeConfigSpec.BooleanValue SHOW_PARTICLES;
    public static final ForgeConfigSpec.ConfigValue<String> CRATE_BLOCK;

    /**
     * Weekend event section handles. Two of these are shown-code switches, forceActive and
     * enabled; the others set the zone, the multiplier and which effects apply.
     */
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_FORCE_ACTIVE;
    public static final ForgeConfigSpec.ConfigValue<String> WEEKEND_EVENT_TIME_ZONE;
    /**
     * Integer multiplier bounded 1 to 10. At 1 any amount it multiplies stays unchanged; at the
     * default of 2 a roll of 5 items becomes 10.
     */
    public static final ForgeConfigSpec.IntValue WEEKEND_EVENT_LOOT_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_FASTER_DROPS;
    public static final ForgeConfigSpec.BooleanValue WEEKEND_EVENT_ANNOUNCEMENTS;

    /**
     * Guns-and-ammo section handles: a chance percent, min/max counts, per-tier weights and
     * optional per-ID rarity overrides for guns, ammunition and attachments.
     */
    public static final ForgeConfigSpec.IntValue GUN_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue GUNS_MIN;
    public static final ForgeConfigSpec.IntValue GUNS_MAX;
    public static final ForgeConfigSpec.IntValue COMMON_GUN_WEIGHT;
    public static final ForgeConfigSpec.IntValue UNCOMMON_GUN_WEIGHT;
    public static final ForgeConfigSpec.IntValue RARE_GUN_WEIGHT;
    public static final ForgeConfigSpec.IntValue LEGENDARY_GUN_WEIGHT;
    /**
     * Elements must be id|tier, where the tier is one of four gun tiers and is checked by
     * isGunRarityOverride.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_RARITY_OVERRIDES;
    public static final ForgeConfigSpec.IntValue AMMO_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue AMMO_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue AMMO_ROLLS_MAX;
    public static final ForgeConfigSpec.IntValue AMMO_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue AMMO_COUNT_MAX;
    public static final ForgeConfigSpec.IntValue AMMO_MAX_STACKS_PER_TYPE;
    public static final ForgeConfigSpec.BooleanValue MATCH_FIRST_AMMO_TO_GUN;
    public static final ForgeConfigSpec.IntValue UNCOMMON_AMMO_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue UNCOMMON_AMMO_COUNT_MAX;
    public static final ForgeConfigSpec.IntValue RARE_AMMO_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue RARE_AMMO_COUNT_MAX;
    public static final ForgeConfigSpec.IntValue EXOTIC_AMMO_COUNT_MIN;
    public static final ForgeConfigSpec.IntValue EXOTIC_AMMO_COUNT_MAX;
    public static final ForgeConfigSpec.IntValue COMMON_AMMO_WEIGHT;
    public static final ForgeConfigSpec.IntValue UNCOMMON_AMMO_WEIGHT;
    public static final ForgeConfigSpec.IntValue RARE_AMMO_WEIGHT;
    public static final ForgeConfigSpec.IntValue EXOTIC_AMMO_WEIGHT;
    /**
     * Same id|tier shape as the gun overrides, but validated against the ammo tier set, which uses
     * exotic where guns use legendary.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AMMO_RARITY_OVERRIDES;
    public static final ForgeConfigSpec.IntValue ATTACHMENT_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue ATTACHMENTS_MIN;
    public static final ForgeConfigSpec.IntValue ATTACHMENTS_MAX;
    public static final ForgeConfigSpec.IntValue JACKPOT_GUN_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> JACKPOT_GUN_IDS;

    /**
     * Trinket section handles: chance, min/max count, and the allow-list of item IDs.
     */
    public static final ForgeConfigSpec.IntValue TRINKET_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue TRINKETS_MIN;
    public static final ForgeConfigSpec.IntValue TRINKETS_MAX;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TRINKET_ITEMS;

    /**
     * Supplies section handles: rations, Juggernaut pieces, golden apples and the golden apple
     * cache. Each has its own independent percent.
     */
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
     * Handles for the medical, explosives, gear, repair, survival, building and rare-jackpot
     * sections. They are grouped here in the same order as their sections are defined below.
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
    public static final ForgeConfigSpec.IntValue ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT;
    public static final ForgeConfigSpec.IntValue FIFTY_BMG_MOLD_CHANCE_PERCENT;
    public static final ForgeConfigSpec.ConfigValue<String> FIFTY_BMG_MOLD_ITEM;

    /**
     * Bonus-loot handles. Unlike the other categories there is no chance percent, only an entry
     * list and a roll range whose lower bound may be 0.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BONUS_LOOT_ENTRIES;
    public static final ForgeConfigSpec.IntValue BONUS_LOOT_ROLLS_MIN;
    public static final ForgeConfigSpec.IntValue BONUS_LOOT_ROLLS_MAX;

    static {
        // Single builder shared by every definition below. Each key's full path is the stack of
        // pushed section names plus the key, so the push/pop order decides where a key lands in
        // the file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Comment placed before push documents the section itself; every push below is closed by a
        // matching pop before the next section opens.
        builder.comment("Automatic airdrop scheduling").push("schedule");
        ENABLED = builder.comment("Enable automatic airdrops. Manual /airdrop summon still works when false.")
            .define("enabled", true);
        // Upper bound 10,080 minutes equals 7 days (10,080 / 60 / 24).
        INTERVAL_MINUTES = builder.comment("Minutes between successful automatic airdrops.")
            .defineInRange("intervalMinutes", 60, 1, 10_080);
        // Range starts at 0 so the warning can be switched off, unlike the interval, whose minimum
        // is 1.
        WARNING_SECONDS = builder.comment("How many seconds before a drop to announce a warning. Use 0 to disable.")
            .defineInRange("warningSeconds", 60, 0, 3600);
        MINIMUM_PLAYERS = builder.comment("Minimum online players required for an automatic drop.")
            .defineInRange("minimumPlayers", 1, 1, 1000);
        // Validator receives Object, so it checks the type first. The string comparisons ignore
        // case: "Destroyed" passes, while "destroy" or an empty string fails.
        FAILED_DROP_BEHAVIOR = builder
            .comment(
                "What happens when no safe landing can be found: retry or destroyed.",
                "retry keeps the same scheduled shipment circling until it can land.",
                "destroyed announces that the shipment was lost and schedules the next normal drop."
            )
            .define("failedDropBehavior", "retry", value ->
                value instanceof String string
                    && (string.equalsIgnoreCase("retry") || string.equalsIgnoreCase("destroyed")));
        // Lower bound of 10 seconds limits how often searches can repeat in retry mode; upper
        // bound is one hour.
        FAILED_DROP_RETRY_SECONDS = builder
            .comment("Seconds between safe-location searches when failedDropBehavior is retry.")
            .defineInRange("failedDropRetrySeconds", 60, 10, 3600);
        // Closes schedule; skipping this pop would nest the next section's keys under schedule.
        builder.pop();

        // Opens the drop section; every key up to the matching pop is stored under drop.
        builder.comment("Airdrop location and lifetime").push("drop");
        MINIMUM_DISTANCE = builder.comment("Minimum horizontal distance for /airdrop summon <player>.")
            .defineInRange("minimumDistance", 150, 16, 1000);
        // Field name and key differ: the handle is MAXIMUM_DISTANCE but the file key is
        // maximumDistanceBlocks. Its 16 to 1000 range matches minimumDistance, so both keys cover
        // the same span.
        MAXIMUM_DISTANCE = builder
            .comment(
                "Hard maximum horizontal distance for /airdrop summon <player>.",
                "The new key makes existing installations adopt the 1,000-block semi-near radius automatically."
            )
            .defineInRange("maximumDistanceBlocks", 1000, 16, 1000);
        // Both offset bounds run 0 to 1000, and a minimum of 0 permits a landing right at the
        // chosen player's distance.
        GROUP_CENTER_MINIMUM_OFFSET = builder
            .comment("Minimum distance from the randomly selected player.",
                "The key name is retained so existing 1.11.x configurations remain compatible.")
            .defineInRange("groupCenterMinimumOffset", 100, 0, 1000);
        GROUP_CENTER_MAXIMUM_OFFSET = builder
            .comment("Maximum distance from the randomly selected player.")
            .defineInRange("groupCenterMaximumOffset", 250, 0, 1000);
        // Budget is per eligible player, so the total grows with the player count: 3 players at
        // the default 128 gives 384 attempts in all.
        SPAWN_ATTEMPTS_PER_PLAYER = builder
            .comment("Global-race landing-attempt budget for each eligible online player. Every player receives",
                "the same independent budget in a randomized rotating order; the crate belongs to nobody.")
            .defineInRange("spawnAttemptsPerPlayer", 128, 8, 512);
        CITY_CHALLENGE_ENABLED = builder
            .comment("Use the global city-race system for automatic and no-argument summoned drops.",
                "DeadDrop searches around every eligible player equally. If no city landing is found and",
                "requireCityLocation is false, it repeats the long-range search without requiring a city.")
            .define("cityChallengeEnabled", true);
        // Both city-race radii accept up to 30,000 blocks, much wider than the 1000-block cap on
        // the summon-to-player distances above.
        CITY_CHALLENGE_MINIMUM_DISTANCE = builder
            .comment("Minimum candidate radius from each eligible online player used as a search origin.")
            .defineInRange("cityChallengeMinimumDistance", 1000, 16, 30_000);
        CITY_CHALLENGE_MAXIMUM_DISTANCE = builder
            .comment("Maximum distance from the nearest online player for a global city-race drop.")
            .defineInRange("cityChallengeMaximumDistance", 5000, 16, 30_000);
        // Minimum 0 is allowed here, unlike the 16 floor of the radius keys.
        MINIMUM_DISTANCE_FROM_ANY_PLAYER = builder
            .comment("A city challenge landing must be at least this far from every eligible online player.")
            .defineInRange("minimumDistanceFromAnyPlayer", 1000, 0, 30_000);
        // Threshold and percent work as a pair; the percent is stored as an integer where 100
        // means the base amount.
        MEDIUM_DISTANCE_THRESHOLD = builder
            .comment("Distance where the medium city-challenge loot bonus begins.")
            .defineInRange("mediumDistanceThreshold", 2500, 16, 30_000);
        // Lower bound of 100 keeps the medium bonus from shrinking loot; at 150, a base roll of 4
        // items scales to 6.
        MEDIUM_DISTANCE_LOOT_PERCENT = builder
            .comment("Loot amount for medium-distance drops as a percentage; 150 means 1.5x.")
            .defineInRange("mediumDistanceLootPercent", 150, 100, 1000);
        // Far bonus threshold shares the 16 to 30,000 range of the medium threshold; the two are
        // defined as separate keys.
        FAR_DISTANCE_THRESHOLD = builder
            .comment("Distance where the far city-challenge loot bonus begins.")
            .defineInRange("farDistanceThreshold", 4000, 16, 30_000);
        // At the default 200 a base roll of 4 becomes 8; the ceiling of 1000 means 10x.
        FAR_DISTANCE_LOOT_PERCENT = builder
            .comment("Loot amount for far-distance drops as a percentage; 200 means 2x.")
            .defineInRange("farDistanceLootPercent", 200, 100, 1000);
        PREFER_PLAYER_CITY = builder
            .comment(
                "When Lost Cities is installed, first target a random player who is currently inside a city",
                "and only accept city chunks near that player."
            )
            .define("preferPlayerCity", true);
        // Default false, so the city-aware search is not mandatory unless an operator turns it on.
        REQUIRE_CITY_LOCATION = builder
            .comment(
                "Require every automatic or no-argument summoned airdrop to use the city-aware search.",
                "When false, DeadDrop keeps the same long-range race rules but accepts any safe",
                "terrain if no safe city landing can be found."
            )
            .define("requireCityLocation", false);
        BLACKLIST_OCEANS = builder.comment("Prevent airdrops from selecting ocean biomes.")
            .define("blacklistOceans", true);
        // defineListAllowEmpty runs the validator once per element; a single malformed biome ID
        // fails that element, while an empty list passes.
        BLACKLISTED_BIOMES = builder
            .comment("Biome IDs where airdrops cannot land, for example minecraft:deep_dark.")
            .defineListAllowEmpty("blacklistedBiomes", List.of(), AirdropConfig::isResourceLocation);
        // Range 1 to 1440 minutes, so a crate can last at most one day.
        LIFETIME_MINUTES = builder
            .comment("Minutes before an unopened or partially looted crate disappears.")
            .defineInRange("lifetimeMinutes", 20, 1, 1440);
        ANNOUNCE_COORDINATES = builder.comment("Include exact X Y Z coordinates in announcements.")
            .define("announceCoordinates", true);
        SHOW_HOLOGRAM = builder.comment("Show a vanilla armor-stand name above each crate. No client mod is required.")
            .define("showHologram", true);
        SHOW_PARTICLES = builder.comment("Show a small vanilla particle marker above active crates.")
            .define("showParticles", true);
        // Validated only as a resource-location string. Whether the named block exists or has an
        // inventory is not checked here.
        CRATE_BLOCK = builder
            .comment("Block used for airdrop crates. It must have a server-side inventory.",
                "DeceasedCraft's Apocalypse Now military storage has 45 slots.")
            .define("crateBlock", "apocalypsenow:military_storage", AirdropConfig::isResourceLocation);
        // Closes drop before the weekend section opens.
        builder.pop();

        // Multi-line section comment; each string becomes a separate comment line above the
        // section in the file.
        builder.comment(
            "Automatic Saturday-and-Sunday airdrop event.",
            "During the event, successful loot categories produce more items and automatic drops arrive faster."
        ).push("weekendEvent");
        // Key enabled also appears under schedule; the two do not collide because they sit under
        // different section paths.
        WEEKEND_EVENT_ENABLED = builder.comment("Enable the automatic weekend event.")
            .define("enabled", true);
        WEEKEND_EVENT_FORCE_ACTIVE = builder
            .comment("Force the event active on any day. Useful for testing or a manually scheduled special event.")
            .define("forceActive", false);
        // Validated with isTimeZone, so an unknown or malformed zone name is rejected when the
        // config is read.
        WEEKEND_EVENT_TIME_ZONE = builder
            .comment("IANA time zone used to decide when Saturday and Sunday begin.")
            .define("timeZone", "America/Los_Angeles", AirdropConfig::isTimeZone);
        // Integer multiplier only; fractional values such as 1.5x cannot be set here, unlike the
        // distance percent keys.
        WEEKEND_EVENT_LOOT_MULTIPLIER = builder
            .comment("Multiplier for successful loot amounts and rolls during the weekend event.")
            .defineInRange("lootMultiplier", 2, 1, 10);
        WEEKEND_EVENT_FASTER_DROPS = builder
            .comment("Make automatic airdrops arrive lootMultiplier times as often during the event.")
            .define("fasterAutomaticDrops", true);
        WEEKEND_EVENT_ANNOUNCEMENTS = builder
            .comment("Announce when the weekend bonus starts or ends and mark weekend crates.")
            .define("announcements", true);
        builder.pop();

        // Opens gunsAndAmmo; all percent, count, weight and override keys up to the next pop live
        // under it.
        builder.comment("TaCZ guns and ammunition from every gun pack loaded by the server.").push("gunsAndAmmo");
        // Uses the percent helper, so the value is bounded 0 to 100 inclusive.
        GUN_CHANCE_PERCENT = percent(builder, "gunChancePercent", 75,
            "Chance for the crate to contain random TaCZ guns.");
        // Min and max are separate keys, each bounded 1 to 8.
        GUNS_MIN = builder.comment("Minimum guns when the gun roll succeeds.").defineInRange("gunsMin", 1, 1, 8);
        GUNS_MAX = builder.comment("Maximum guns when the gun roll succeeds.").defineInRange("gunsMax", 1, 1, 8);
        // Weights are relative. At the defaults of 10, 6, 3 and 1 the total is 20, so a weighted
        // pick lands on Common 10/20 = 50% of the time and Legendary 1/20 = 5%. Every weight has a
        // floor of 1, so no tier can be weighted to zero.
        COMMON_GUN_WEIGHT = builder.comment("Random-selection weight for Common guns.")
            .defineInRange("commonGunWeight", 10, 1, 1000);
        UNCOMMON_GUN_WEIGHT = builder.comment("Random-selection weight for Uncommon guns.")
            .defineInRange("uncommonGunWeight", 6, 1, 1000);
        RARE_GUN_WEIGHT = builder.comment("Random-selection weight for Rare guns.")
            .defineInRange("rareGunWeight", 3, 1, 1000);
        LEGENDARY_GUN_WEIGHT = builder.comment("Random-selection weight for Legendary guns.")
            .defineInRange("legendaryGunWeight", 1, 1, 1000);
        // Defaults are listed inline. Each must pass isGunRarityOverride, which requires exactly
        // one pipe and a known tier word.
        GUN_RARITY_OVERRIDES = builder.comment(
                "Optional explicit tiers using gun_id|common, gun_id|uncommon,",
                "gun_id|rare, or gun_id|legendary. Other guns inherit rarity from their ammo."
            )
            .defineListAllowEmpty("gunRarityOverrides", List.of(
                "tacz:m107|legendary", "tacz:m95|legendary", "tacz:minigun|legendary",
                "tacz:rpg7|legendary", "tacz:aa12|legendary", "tacz:m249|legendary",
                "tacz:scar_h|legendary", "tacz:ai_awp|legendary"
            ), AirdropConfig::isGunRarityOverride);

        AMMO_CHANCE_PERCENT = percent(builder, "ammoChancePercent", 100,
            "Chance for the crate to contain TaCZ ammunition.");
        // Ammo roll count bounded 1 to 16, a wider range than the 1 to 8 used for guns.
        AMMO_ROLLS_MIN = builder.comment("Minimum number of ammo types/stacks when the ammo roll succeeds.")
            .defineInRange("ammoRollsMin", 2, 1, 16);
        AMMO_ROLLS_MAX = builder.comment("Maximum number of ammo types/stacks when the ammo roll succeeds.")
            .defineInRange("ammoRollsMax", 4, 1, 16);
        // Common ammo counts run 1 to 1024; the other tiers use the same bounds with smaller
        // defaults.
        AMMO_COUNT_MIN = builder.comment("Minimum rounds for Common ammo.")
            .defineInRange("ammoCountMin", 48, 1, 1024);
        AMMO_COUNT_MAX = builder.comment("Maximum rounds for Common ammo.")
            .defineInRange("ammoCountMax", 128, 1, 1024);
        // Cap counts stacks of the ammo type's own size. At the default of 2 and a stack size of
        // 64, no more than 128 rounds of one type.
        AMMO_MAX_STACKS_PER_TYPE = builder
            .comment("Safety cap measured in that ammo type's own stack size.",
                "This keeps rockets and other heavy ammunition from filling the entire crate.")
            .defineInRange("ammoMaxStacksPerType", 2, 1, 16);
        MATCH_FIRST_AMMO_TO_GUN = builder
            .comment("When a gun drops, make the first ammo roll use that gun's ammo type.")
            .define("matchFirstAmmoToGun", true);
        UNCOMMON_AMMO_COUNT_MIN = builder.comment("Minimum rounds for Uncommon ammo.")
            .defineInRange("uncommonAmmoCountMin", 18, 1, 1024);
        UNCOMMON_AMMO_COUNT_MAX = builder.comment("Maximum rounds for Uncommon ammo.")
            .defineInRange("uncommonAmmoCountMax", 48, 1, 1024);
        RARE_AMMO_COUNT_MIN = builder.comment("Minimum rounds for Rare heavy ammo.")
            .defineInRange("rareAmmoCountMin", 6, 1, 1024);
        RARE_AMMO_COUNT_MAX = builder.comment("Maximum rounds for Rare heavy ammo.")
            .defineInRange("rareAmmoCountMax", 18, 1, 1024);
        EXOTIC_AMMO_COUNT_MIN = builder
            .comment("Minimum rounds for Exotic ammo such as rockets, grenades, and artillery.")
            .defineInRange("exoticAmmoCountMin", 1, 1, 1024);
        EXOTIC_AMMO_COUNT_MAX = builder
            .comment("Maximum rounds for Exotic ammo such as rockets, grenades, and artillery.")
            .defineInRange("exoticAmmoCountMax", 2, 1, 1024);
        // Ammo weights follow the same relative scheme as gun weights. The 10/6/3/1 defaults give
        // Exotic a 1/20 share.
        COMMON_AMMO_WEIGHT = builder.comment("Random-selection weight for Common ammo.")
            .defineInRange("commonAmmoWeight", 10, 1, 1000);
        UNCOMMON_AMMO_WEIGHT = builder.comment("Random-selection weight for Uncommon ammo.")
            .defineInRange("uncommonAmmoWeight", 6, 1, 1000);
        RARE_AMMO_WEIGHT = builder.comment("Random-selection weight for Rare ammo.")
            .defineInRange("rareAmmoWeight", 3, 1, 1000);
        EXOTIC_AMMO_WEIGHT = builder.comment("Random-selection weight for Exotic ammo.")
            .defineInRange("exoticAmmoWeight", 1, 1, 1000);
        // Overrides use exotic as the top ammo tier; the validator rejects legendary here, even
        // though that word is valid for gun overrides.
        AMMO_RARITY_OVERRIDES = builder.comment(
                "Optional explicit tiers using ammo_id|common, ammo_id|uncommon,",
                "ammo_id|rare, or ammo_id|exotic. Overrides take priority over automatic classification."
            )
            .defineListAllowEmpty("ammoRarityOverrides", List.of(
                "tacz:rpg_rocket|exotic",
                "tacz:40mm|exotic",
                "rebel:105ac|exotic",
                "rebel:35he|exotic",
                "rebel:37aphe|exotic",
                "bf1:fuel|exotic",
                "bf1:medkit|exotic",
                "suffuse:boomstickshot|exotic",
                "tacz:50bmg|rare",
                "tacz:338|rare",
                "rebel:20shhe|rare",
                "rebel:20shdb|rare"
            ), AirdropConfig::isAmmoRarityOverride);
        // Attachment chance uses the percent helper; counts below are bounded 1 to 8.
        ATTACHMENT_CHANCE_PERCENT = percent(builder, "attachmentChancePercent", 45,
            "Chance for the crate to contain random attachments from every loaded TaCZ gun pack.");
        ATTACHMENTS_MIN = builder.comment("Minimum TaCZ attachments when the attachment roll succeeds.")
            .defineInRange("attachmentsMin", 1, 1, 8);
        ATTACHMENTS_MAX = builder.comment("Maximum TaCZ attachments when the attachment roll succeeds.")
            .defineInRange("attachmentsMax", 3, 1, 8);
        // Independent percent; it is checked separately from gunChancePercent, per its
        // description.
        JACKPOT_GUN_CHANCE_PERCENT = percent(builder, "jackpotGunChancePercent", 5,
            "Independent chance for one extra high-tier gun in addition to the normal gun roll.");
        // Entries are checked only as resource-location strings, so IDs that no loaded content
        // provides still pass validation.
        JACKPOT_GUN_IDS = builder.comment(
                "High-tier TaCZ gun definition IDs eligible for the jackpot roll.",
                "Missing IDs are ignored, so this list can include guns from optional gun packs."
            )
            .defineListAllowEmpty("jackpotGunIds", List.of(
                "tacz:m107", "tacz:m95", "tacz:minigun", "tacz:rpg7", "tacz:aa12",
                "tacz:m249", "tacz:scar_h", "tacz:ai_awp"
            ), AirdropConfig::isResourceLocation);
        builder.pop();

        // Opens trinkets; the section comment describes the curation rule for the list that
        // follows.
        builder.comment(
            "Curated wearable survival equipment suitable for a zombie-apocalypse setting.",
            "Only item IDs in allowedItems can appear; fantasy, novelty, cosmetic, flight,",
            "monster-organ, ocean-magic, and dimension-themed trinkets are excluded."
        ).push("trinkets");
        TRINKET_CHANCE_PERCENT = percent(builder, "trinketChancePercent", 60,
            "Chance for the crate to contain random approved survival equipment.");
        TRINKETS_MIN = builder.comment("Minimum trinkets when the trinket roll succeeds.")
            .defineInRange("trinketsMin", 1, 1, 8);
        TRINKETS_MAX = builder.comment("Maximum trinkets when the trinket roll succeeds.")
            .defineInRange("trinketsMax", 1, 1, 8);
        // Key name allowedItems differs from the field name TRINKET_ITEMS.
        TRINKET_ITEMS = builder.comment("Approved wearable item IDs. Missing or non-wearable items are ignored.")
            .defineListAllowEmpty("allowedItems", List.of(
                "artifacts:antidote_vessel",
                "artifacts:digging_claws",
                "artifacts:flippers",
                "artifacts:night_vision_goggles",
                "artifacts:power_glove",
                "artifacts:running_shoes",
                "artifacts:snorkel",
                "artifacts:snowshoes",
                "artifacts:steadfast_spikes",
                "nameless_trinkets:explosion_proof_jacket",
                "nameless_trinkets:light_gloves",
                "nameless_trinkets:sleeping_pills"
            ), AirdropConfig::isResourceLocation);
        builder.pop();

        // Opens supplies, holding rations, Juggernaut settings and golden apples.
        builder.comment("Food and rare military rewards.").push("supplies");
        RATION_CHANCE_PERCENT = percent(builder, "rationChancePercent", 100,
            "Chance for the crate to contain Apocalypse Now military rations.");
        RATION_COUNT_MIN = builder.comment("Minimum military rations when the ration roll succeeds.")
            .defineInRange("rationCountMin", 4, 1, 64);
        RATION_COUNT_MAX = builder.comment("Maximum military rations when the ration roll succeeds.")
            .defineInRange("rationCountMax", 10, 1, 64);
        // Single item ID, validated with isResourceLocation like crateBlock.
        RATION_ITEM = builder.comment("Item used as the military ration.")
            .define("rationItem", "apocalypsenow:mre", AirdropConfig::isResourceLocation);
        // Key is juggernautArmorChancePercent while the field drops the word Armor.
        JUGGERNAUT_CHANCE_PERCENT = percent(builder, "juggernautArmorChancePercent", 5,
            "Chance for a Juggernaut reward in a distance-eligible crate.");
        // Range 0 to 30,000; at 0 the distance requirement admits any crate.
        JUGGERNAUT_MINIMUM_DISTANCE = builder
            .comment("Minimum distance from the nearest online player before Juggernaut armor is eligible.")
            .defineInRange("juggernautMinimumDistance", 4000, 0, 30_000);
        // Upper bound of 4 equals the number of default Juggernaut items, so unique picks can take
        // the whole default list.
        JUGGERNAUT_PIECES_PER_SUCCESS = builder
            .comment("Number of unique random Juggernaut pieces when the chance succeeds.")
            .defineInRange("juggernautPiecesPerSuccess", 1, 1, 4);
        JUGGERNAUT_IGNORE_LOOT_MULTIPLIERS = builder
            .comment("Keep the Juggernaut piece count independent of distance and weekend multipliers.")
            .define("juggernautIgnoreLootMultipliers", true);
        JUGGERNAUT_ITEMS = builder.comment("Possible Juggernaut armor pieces.")
            .defineListAllowEmpty("juggernautItems", List.of(
                "apocalypsenow:juggernaut_helmet",
                "apocalypsenow:juggernaut_chestplate",
                "apocalypsenow:juggernaut_leggings",
                "apocalypsenow:juggernaut_boots"
            ), AirdropConfig::isResourceLocation);
        // Golden apple count bounded 1 to 64, one standard stack.
        GOLDEN_APPLE_CHANCE_PERCENT = percent(builder, "goldenAppleChancePercent", 35,
            "Chance for the crate to contain golden apples.");
        GOLDEN_APPLE_COUNT_MIN = builder.comment("Minimum golden apples when the roll succeeds.")
            .defineInRange("goldenAppleCountMin", 1, 1, 64);
        GOLDEN_APPLE_COUNT_MAX = builder.comment("Maximum golden apples when the roll succeeds.")
            .defineInRange("goldenAppleCountMax", 3, 1, 64);
        // Separate percent from goldenAppleChancePercent, so both rolls can succeed in the same
        // crate.
        GOLDEN_APPLE_CACHE_CHANCE_PERCENT = percent(builder, "goldenAppleCacheChancePercent", 5,
            "Independent rare chance for a full Golden Apple Cache.");
        GOLDEN_APPLE_CACHE_COUNT = builder
            .comment("Golden apples in the rare cache. This amount is multiplied during 2x weekends.")
            .defineInRange("goldenAppleCacheCount", 16, 1, 64);
        builder.pop();

        // Opens medicalSupplies; both entry lists here use the four-field loot-entry format
        // checked by isLootEntry.
        builder.comment(
            "Medical supplies. Entries use item_id|minimum_count|maximum_count|weight.",
            "At most maximumSlots actual crate slots are used by all medical loot combined."
        ).push("medicalSupplies");
        BASIC_MEDICAL_CHANCE_PERCENT = percent(builder, "basicChancePercent", 50,
            "Chance for basic medical supplies to be added.");
        // An entry such as id|10|15|10 reads as minimum 10, maximum 15 and weight 10, matching the
        // four-field layout of the section comment.
        BASIC_MEDICAL_ENTRIES = builder.comment("Basic medical items; default quantities are 10-15.")
            .defineListAllowEmpty("basicEntries", List.of(
                "apocalypsenow:bandage|10|15|10",
                "apocalypsenow:antibiotics|10|15|5",
                "apocalypsenow:homemadeantibiotics|10|15|3"
            ), AirdropConfig::isLootEntry);
        ADVANCED_MEDICAL_CHANCE_PERCENT = percent(builder, "advancedChancePercent", 20,
            "Chance for advanced medical supplies to be added.");
        ADVANCED_MEDICAL_ENTRIES = builder.comment("Advanced medical items; default quantities are 6-12.")
            .defineListAllowEmpty("advancedEntries", List.of(
                "apocalypsenow:medicalkit|6|12|5",
                "legendarysurvivaloverhaul:medkit|6|12|3",
                "legendarysurvivaloverhaul:first_aid_supplies|6|12|3"
            ), AirdropConfig::isLootEntry);
        // Range is 1 to 5 and the default sits at the top, so the cap can only be lowered from its
        // default.
        MEDICAL_MAXIMUM_SLOTS = builder
            .comment("Maximum actual crate slots used by basic and advanced medical supplies combined.")
            .defineInRange("maximumSlots", 5, 1, 5);
        builder.pop();

        // Opens explosives; its entries list comes from the weightedEntries helper.
        builder.comment("Grenades and explosives. Entries use item_id|minimum_count|maximum_count|weight.")
            .push("explosives");
        EXPLOSIVES_CHANCE_PERCENT = percent(builder, "chancePercent", 20,
            "Chance for grenades or explosives to be added.");
        EXPLOSIVES_ROLLS_MIN = builder.comment("Minimum explosive item rolls when selected.")
            .defineInRange("rollsMin", 1, 1, 4);
        EXPLOSIVES_ROLLS_MAX = builder.comment("Maximum explosive item rolls when selected.")
            .defineInRange("rollsMax", 2, 1, 4);
        // Helper always uses the key entries, so this list ends up under the current section path
        // as entries.
        EXPLOSIVES_ENTRIES = weightedEntries(builder, List.of(
            "cgm:grenade|1|3|8",
            "cgm:stun_grenade|1|2|5",
            "minecraft:tnt|2|6|4",
            "minecraft:fire_charge|2|6|3"
        ));
        builder.pop();

        // Opens armyGear, which holds a percent and an item list.
        builder.comment("One random Apocalypse Now Army uniform or armor piece.").push("armyGear");
        ARMY_GEAR_CHANCE_PERCENT = percent(builder, "chancePercent", 35,
            "Chance for one Army gear piece to be added. This is more common than Military gear.");
        // Defined without a builder.comment, so the items key gets no comment of its own in the
        // file.
        ARMY_GEAR_ITEMS = builder.defineListAllowEmpty("items", List.of(
            "apocalypsenow:us_army_helmet",
            "apocalypsenow:us_army_chestplate",
            "apocalypsenow:us_army_leggings",
            "apocalypsenow:us_army_boots",
            "apocalypsenow:usa_armor_helmet",
            "apocalypsenow:usa_armor_chestplate",
            "apocalypsenow:usa_armor_leggings",
            "apocalypsenow:usa_armor_boots",
            "apocalypsenow:british_army_helmet",
            "apocalypsenow:british_army_chestplate",
            "apocalypsenow:british_army_leggings",
            "apocalypsenow:british_army_boots",
            "apocalypsenow:russian_army_helmet",
            "apocalypsenow:russian_army_chestplate",
            "apocalypsenow:russian_army_leggings",
            "apocalypsenow:russian_army_boots",
            "apocalypsenow:chinese_army_helmet",
            "apocalypsenow:chinese_army_chestplate",
            "apocalypsenow:chinese_army_leggings",
            "apocalypsenow:chinese_army_boots",
            "apocalypsenow:canadian_army_helmet",
            "apocalypsenow:canadian_army_chestplate",
            "apocalypsenow:canadian_army_leggings",
            "apocalypsenow:canadian_army_boots",
            "apocalypsenow:japanese_army_helmet",
            "apocalypsenow:japanese_army_chestplate",
            "apocalypsenow:japanese_army_leggings",
            "apocalypsenow:japanese_army_boots",
            "apocalypsenow:mexican_army_helmet",
            "apocalypsenow:mexican_army_chestplate",
            "apocalypsenow:mexican_army_leggings",
            "apocalypsenow:mexican_army_boots",
            "apocalypsenow:brazilian_army_helmet",
            "apocalypsenow:brazilian_army_chestplate",
            "apocalypsenow:brazilian_army_leggings",
            "apocalypsenow:brazilian_army_boots",
            "apocalypsenow:italian_bersaglieri_army_helmet",
            "apocalypsenow:italian_bersaglieri_army_chestplate",
            "apocalypsenow:italian_bersaglieri_army_leggings",
            "apocalypsenow:italian_bersaglieri_army_boots"
        ), AirdropConfig::isResourceLocation);
        builder.pop();

        // Gas mask section mirrors armyGear: a percent named chancePercent and an uncommented
        // items list.
        builder.comment("One random Apocalypse Now gas mask.").push("gasMasks");
        GAS_MASK_CHANCE_PERCENT = percent(builder, "chancePercent", 20,
            "Independent chance for one gas mask to be added.");
        GAS_MASK_ITEMS = builder.defineListAllowEmpty("items", List.of(
            "apocalypsenow:gasmask_helmet",
            "apocalypsenow:mo4_gas_mask_helmet",
            "apocalypsenow:mo4_mud_camo_helmet",
            "apocalypsenow:mo4_forest_camo_helmet",
            "apocalypsenow:mo_4gasmaskfaceadaptation",
            "apocalypsenow:mo_4gasmaskfaceadaptationforestcamo",
            "apocalypsenow:mo_4gasmaskfaceadaptationmudcamo",
            "apocalypsenow:gas_mask_helmet_helmet",
            "apocalypsenow:pbf_hamstergasmask_helmet",
            "apocalypsenow:orange_visor_gas_mask_helmet",
            "apocalypsenow:mcu2p_gasmask_helmet",
            "apocalypsenow:pkm_4gasmask_helmet",
            "apocalypsenow:rusty_helmet",
            "apocalypsenow:un_gas_mask_helmet_helmet",
            "apocalypsenow:soldier_helmet"
        ), AirdropConfig::isResourceLocation);
        builder.pop();

        // Opens militaryArmor; key names chancePercent and items repeat other sections and stay
        // distinct only through this section path.
        builder.comment("One random non-Juggernaut Apocalypse Now military armor piece.")
            .push("militaryArmor");
        // Key is militaryGearChancePercent here, not chancePercent as in the other single-item
        // sections.
        MILITARY_ARMOR_CHANCE_PERCENT = percent(builder, "militaryGearChancePercent", 18,
            "Chance for one Military gear piece. Harder than Army gear, but easier than Juggernaut gear.");
        MILITARY_ARMOR_ITEMS = builder.defineListAllowEmpty("items", List.of(
            "apocalypsenow:military_bulletprooft_vest_chestplate",
            "apocalypsenow:desert_military_bulletproof_vest_chestplate",
            "apocalypsenow:military_riot_armor_helmet",
            "apocalypsenow:military_riot_armor_chestplate",
            "apocalypsenow:military_riot_armor_leggings",
            "apocalypsenow:military_riot_armor_boots",
            "apocalypsenow:military_urban_helmet",
            "apocalypsenow:military_urban_chestplate",
            "apocalypsenow:military_urban_leggings",
            "apocalypsenow:military_urban_boots"
        ), AirdropConfig::isResourceLocation);
        builder.pop();

        // Opens repairSupplies with a percent, a roll range of 1 to 6 and helper-built entries.
        builder.comment("Weapon and armor repair supplies. Entries use item_id|minimum_count|maximum_count|weight.")
            .push("repairSupplies");
        REPAIR_CHANCE_PERCENT = percent(builder, "chancePercent", 40,
            "Chance for repair materials to be added.");
        REPAIR_ROLLS_MIN = builder.comment("Minimum repair-supply rolls when selected.")
            .defineInRange("rollsMin", 1, 1, 6);
        REPAIR_ROLLS_MAX = builder.comment("Maximum repair-supply rolls when selected.")
            .defineInRange("rollsMax", 3, 1, 6);
        // Each default must pass isLootEntry; an entry such as id|1|3|6 means 1 to 3 items at
        // weight 6.
        REPAIR_ENTRIES = weightedEntries(builder, List.of(
            "apocalypsenow:ducttape|2|6|10",
            "apocalypsenow:armorplate|1|3|6",
            "apocalypsenow:reinforced_armor_plate|1|2|3",
            "apocalypsenow:kevlarthread|2|6|6",
            "apocalypsenow:cloth|3|8|8",
            "apocalypsenow:scrapmetal|4|12|8",
            "deceasedcraft:attachment_assembly_parts|1|3|3"
        ));
        builder.pop();

        builder.comment("Military survival equipment. Entries use item_id|minimum_count|maximum_count|weight.")
            .push("survivalEquipment");
        // Survival rolls are bounded 1 to 4.
        SURVIVAL_CHANCE_PERCENT = percent(builder, "chancePercent", 30,
            "Chance for survival equipment to be added.");
        SURVIVAL_ROLLS_MIN = builder.comment("Minimum survival-equipment rolls when selected.")
            .defineInRange("rollsMin", 1, 1, 4);
        SURVIVAL_ROLLS_MAX = builder.comment("Maximum survival-equipment rolls when selected.")
            .defineInRange("rollsMax", 2, 1, 4);
        // The entries built by weightedEntries are validated by isLootEntry in the same way as the
        // repair list.
        SURVIVAL_ENTRIES = weightedEntries(builder, List.of(
            "apocalypsenow:aabattery|2|8|8",
            "apocalypsenow:military_radio|1|1|3",
            "apocalypsenow:military_canteen|1|2|6",
            "apocalypsenow:nightvisionmodule|1|1|2",
            "apocalypsenow:worldcompass|1|1|4",
            "binocularsmod:binoculars|1|1|6",
            "minecraft:lantern|1|3|6",
            "minecraft:torch|8|24|8"
        ));
        builder.pop();

        builder.comment("Emergency building materials. Entries use item_id|minimum_count|maximum_count|weight.")
            .push("buildingMaterials");
        // Building rolls are bounded 1 to 8, with defaults of 2 to 4.
        BUILDING_CHANCE_PERCENT = percent(builder, "chancePercent", 35,
            "Chance for building materials to be added.");
        BUILDING_ROLLS_MIN = builder.comment("Minimum building-material rolls when selected.")
            .defineInRange("rollsMin", 2, 1, 8);
        BUILDING_ROLLS_MAX = builder.comment("Maximum building-material rolls when selected.")
            .defineInRange("rollsMax", 4, 1, 8);
        // Same helper and format as the other weighted sections; weights are relative within this
        // list only.
        BUILDING_ENTRIES = weightedEntries(builder, List.of(
            "minecraft:iron_ingot|8|24|8",
            "minecraft:oak_planks|16|32|7",
            "minecraft:cobblestone|16|32|7",
            "minecraft:gunpowder|4|12|4",
            "minecraft:redstone|4|12|4",
            "apocalypsenow:scrapmetal|6|16|8",
            "apocalypsenow:cloth|4|12|5"
        ));
        builder.pop();

        // Opens rareJackpots; both of its chances default to low single digits.
        builder.comment("Very rare jackpot rewards.").push("rareJackpots");
        ENCHANTED_GOLDEN_APPLE_CHANCE_PERCENT = percent(builder, "enchantedGoldenAppleChancePercent", 2,
            "Chance for one enchanted golden apple.");
        // Percent range applies, so the lowest non-zero chance that can be set is 1.
        FIFTY_BMG_MOLD_CHANCE_PERCENT = percent(builder, "fiftyBmgCasingMoldChancePercent", 1,
            "Independent chance for exactly one unreleased .50 BMG bullet-casing mold.");
        FIFTY_BMG_MOLD_ITEM = builder.comment(
                "Rare DeceasedCraft .50 BMG bullet-casing mold.",
                "This reward is always capped at one and is not multiplied by weekend events."
            )
            .define("fiftyBmgCasingMoldItem", "deceasedcraft:mold_bullet_casing_50bmg",
                AirdropConfig::isResourceLocation);
        builder.pop();

        // Opens bonusLoot; the section comment says an empty list turns the extra loot off.
        builder.comment(
            "Extra weighted loot. Each entry is item_id|minimum_count|maximum_count|weight.",
            "Leave this list empty to use only military loot."
        ).push("bonusLoot");
        // Calls defineListAllowEmpty directly with key entries rather than through
        // weightedEntries; the validator is the same.
        BONUS_LOOT_ENTRIES = builder.defineListAllowEmpty("entries", List.of(
            "minecraft:iron_ingot|4|12|8",
            "minecraft:experience_bottle|2|8|3"
        ), AirdropConfig::isLootEntry);
        // Unlike the other roll ranges, the lower bound here is 0.
        BONUS_LOOT_ROLLS_MIN = builder.comment("Minimum bonus-loot rolls per crate.")
            .defineInRange("rollsMin", 1, 0, 16);
        BONUS_LOOT_ROLLS_MAX = builder.comment("Maximum bonus-loot rolls per crate.")
            .defineInRange("rollsMax", 2, 0, 16);
        // Last pop; every push above has been closed at this point, so build sees a balanced
        // section stack.
        builder.pop();

        // build comes last so the spec includes every key defined above; a definition placed after
        // this line would not be in SPEC.
        SPEC = builder.build();
    }

    /**
     * Private constructor; the class is used only through its static fields.
     */
    private AirdropConfig() {
    }

    /**
     * Shared shape for chance keys: inclusive range 0 to 100 with the given default and comment.
     * Callers pick the key name, so the same name can be reused in different sections.
     */
    private static ForgeConfigSpec.IntValue percent(ForgeConfigSpec.Builder builder, String name,
                                                    int defaultValue, String comment) {
        return builder.comment(comment).defineInRange(name, defaultValue, 0, 100);
    }

    /**
     * Always uses the key entries with the isLootEntry validator. It adds no comment, so the
     * section comment before push carries the format description.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> weightedEntries(
        ForgeConfigSpec.Builder builder, List<String> defaults) {
        return builder.defineListAllowEmpty("entries", defaults, AirdropConfig::isLootEntry);
    }

    /**
     * Accepts a value only if it is a String and ResourceLocation.m_135820_ returns non-null for
     * it. Non-strings such as numbers from a hand-edited file fail at the instanceof check.
     */
    private static boolean isResourceLocation(Object value) {
        return value instanceof String string && ResourceLocation.m_135820_(string) != null;
    }

    /**
     * Type guard first, because Forge hands validators raw Object values from the file.
     */
    private static boolean isTimeZone(Object value) {
        if (!(value instanceof String string)) {
            return false;
        }
        try {
            // ZoneId.of throws DateTimeException, or its subclass ZoneRulesException for unknown
            // regions, so one catch covers both malformed and unknown IDs.
            ZoneId.of(string);
            return true;
        } catch (DateTimeException ignored) {
            return false;
        }
    }

    /**
     * Checks the id|minimum|maximum|weight format shared by the medical, weighted and bonus-loot
     * lists.
     */
    private static boolean isLootEntry(Object value) {
        if (!(value instanceof String string)) {
            return false;
        }
        // Limit -1 keeps trailing empty pieces, so "id|1|2|" gives four parts with an empty
        // weight. That weight then fails parseInt instead of the entry being cut down to three
        // parts.
        String[] parts = string.split("\\|", -1);
        // Part count is checked before the ID so a wrong shape is rejected before any parsing.
        if (parts.length != 4 || ResourceLocation.m_135820_(parts[0]) == null) {
            return false;
        }
        try {
            // parseInt does not trim, so " 2" with a space throws and the entry is rejected.
            int minimum = Integer.parseInt(parts[1]);
            int maximum = Integer.parseInt(parts[2]);
            int weight = Integer.parseInt(parts[3]);
            // For "minecraft:tnt|2|6|4" the values are minimum 2, maximum 6 and weight 4, all
            // passing. "x:y|0|3|1" fails on minimum 0, and "x:y|5|3|1" fails because 3 < 5; equal
            // bounds such as 1|1 are accepted.
            return minimum > 0 && maximum >= minimum && weight > 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Validates id|tier strings for ammo; the accepted tiers are common, uncommon, rare and
     * exotic.
     */
    private static boolean isAmmoRarityOverride(Object value) {
        if (!(value instanceof String string)) {
            return false;
        }
        // Limit -1 matters: "id|rare|" splits into three parts and is rejected, where a plain
        // split would drop the empty tail and accept it.
        String[] parts = string.split("\\|", -1);
        // The ID part is not trimmed but the tier is trimmed and lower-cased, so "id| RARE "
        // passes and " id|rare" depends on the ID check.
        return parts.length == 2
            && isResourceLocation(parts[0])
            && switch (parts[1].trim().toLowerCase()) {
                case "common", "uncommon", "rare", "exotic" -> true;
                default -> false;
            };
    }

    /**
     * Same shape as isAmmoRarityOverride but for gun tiers, where legendary replaces exotic.
     */
    private static boolean isGunRarityOverride(Object value) {
        if (!(value instanceof String string)) {
            return false;
        }
        String[] parts = string.split("\\|", -1);
        // With the tier set common, uncommon, rare and legendary, "tacz:m107|legendary" passes and
        // "id|exotic" fails.
        return parts.length == 2
            && isResourceLocation(parts[0])
            && switch (parts[1].trim().toLowerCase()) {
                case "common", "uncommon", "rare", "legendary" -> true;
                default -> false;
            };
    }
}

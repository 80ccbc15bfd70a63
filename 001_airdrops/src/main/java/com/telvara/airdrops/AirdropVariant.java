/*
 * Defines the seven airdrop kinds with fixed ids, display names and chat colours. Each
 * configurable property (selection weight, container block id, per-category chance list) goes
 * through a private switch to an AirdropConfig value, which is fetched with get() on every call
 * rather than stored. random draws a variant by cumulative weight, and parse maps typed text to a
 * variant. chance scales a caller's base percentage by the variant's configured multiplier for a
 * LootCategory.
 */
package com.telvara.airdrops;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

enum AirdropVariant {
    COMMON("common", "Common / Survival", ChatFormatting.GOLD),
    FOOD("food", "Food & Water", ChatFormatting.GREEN),
    MEDICAL("medical", "Medical", ChatFormatting.RED),
    CONSTRUCTION("construction", "Construction / Repair", ChatFormatting.YELLOW),
    WEAPONS("weapons", "Weapons / Ammo", ChatFormatting.DARK_GREEN),
    MILITARY("military", "Military", ChatFormatting.DARK_GREEN),
    RARE("rare", "Rare / Juggernaut", ChatFormatting.GOLD);

    /**
     * The lowercase key that parse matches and validIds lists; for every constant it equals name()
     * in lower case.
     */
    private final String id;
    private final String displayName;
    private final ChatFormatting color;

    AirdropVariant(String id, String displayName, ChatFormatting color) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
    }

    String id() {
        return this.id;
    }

    String displayName() {
        return this.displayName;
    }

    ChatFormatting color() {
        return this.color;
    }

    int weight() {
        return this.weightSetting().get();
    }

    String configuredBlockId() {
        return this.blockSetting().get();
    }

    ResourceLocation blockId() {
        return ResourceLocation.m_135820_(this.configuredBlockId());
    }

    /**
     * A null ResourceLocation from the configured string counts as unregistered, and so does an id
     * missing from the Forge block registry.
     */
    boolean blockIsRegistered() {
        ResourceLocation blockId = this.blockId();
        return blockId != null && ForgeRegistries.BLOCKS.containsKey(blockId);
    }

    /**
     * Uses the first entry whose text, with whitespace removed and lowercased, starts with the
     * category key plus a pipe, so a "guns|" search skips "jackpot_guns|" entries. The multiplier
     * is floored at 0, applied to baseChancePercent with rounding and clamped to 0..100: base 40
     * at 150 gives 60, and base 80 at 150 gives 120, which is clamped to 100. No match, or a bad
     * number in the first match, gives 0 without trying later entries.
     */
    int chance(LootCategory category, int baseChancePercent) {
        // Entries have the form "category|multiplierPercent"
        String prefix = category.key() + "|";
        for (String configuredEntry : this.chanceSetting().get()) {
            String entry = configuredEntry.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
            if (!entry.startsWith(prefix)) {
                continue;
            }

            try {
                int multiplierPercent = Math.max(0, Integer.parseInt(entry.substring(prefix.length())));
                int effectiveChance = (int) Math.round(baseChancePercent * multiplierPercent / 100.0);
                return Math.max(0, Math.min(100, effectiveChance));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    static AirdropVariant random(RandomSource random) {
        // A non-positive total leaves nothing to draw from, so MILITARY is returned.
        int totalWeight = Arrays.stream(values()).mapToInt(AirdropVariant::weight).sum();
        if (totalWeight <= 0) {
            return MILITARY;
        }

        int roll = random.m_188503_(totalWeight);
        // Subtracts weights in declaration order until the roll drops below zero: with COMMON 5,
        // FOOD 3 and MEDICAL 2, a roll of 6 leaves 1 after COMMON and -2 after FOOD, so FOOD is
        // picked. A roll that outlasts all weights falls through to MILITARY.
        for (AirdropVariant variant : values()) {
            roll -= variant.weight();
            if (roll < 0) {
                return variant;
            }
        }
        return MILITARY;
    }

    /**
     * Throws on null input because trim is called first. Case is dropped and hyphens and spaces
     * become underscores, so "Weapons-Ammo" becomes "weapons_ammo" and hits the WEAPONS alias;
     * unmatched text gives an empty Optional.
     */
    static Optional<AirdropVariant> parse(String input) {
        String normalized = input.trim().toLowerCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');

        return Arrays.stream(values())
                .filter(variant -> variant.id.equals(normalized)
                        || variant.name().equalsIgnoreCase(normalized)
                        || variant == WEAPONS && normalized.equals("weapons_ammo")
                        || variant == CONSTRUCTION && normalized.equals("construction_repair")
                        || variant == RARE && normalized.equals("juggernaut"))
                .findFirst();
    }

    /**
     * Written out by hand, so it must be edited along with the constants; the aliases that parse
     * accepts are not listed.
     */
    static String validIds() {
        return "common, food, medical, construction, weapons, military, rare";
    }

    /**
     * These switch expressions must cover every constant, so a new variant will not compile until
     * all three mappings gain a case.
     */
    private ForgeConfigSpec.IntValue weightSetting() {
        return switch (this) {
            case COMMON -> AirdropConfig.COMMON_VARIANT_WEIGHT;
            case FOOD -> AirdropConfig.FOOD_VARIANT_WEIGHT;
            case MEDICAL -> AirdropConfig.MEDICAL_VARIANT_WEIGHT;
            case CONSTRUCTION -> AirdropConfig.CONSTRUCTION_VARIANT_WEIGHT;
            case WEAPONS -> AirdropConfig.WEAPONS_VARIANT_WEIGHT;
            case MILITARY -> AirdropConfig.MILITARY_VARIANT_WEIGHT;
            case RARE -> AirdropConfig.RARE_VARIANT_WEIGHT;
        };
    }

    private ForgeConfigSpec.ConfigValue<String> blockSetting() {
        return switch (this) {
            case COMMON -> AirdropConfig.COMMON_VARIANT_BLOCK;
            case FOOD -> AirdropConfig.FOOD_VARIANT_BLOCK;
            case MEDICAL -> AirdropConfig.MEDICAL_VARIANT_BLOCK;
            case CONSTRUCTION -> AirdropConfig.CONSTRUCTION_VARIANT_BLOCK;
            case WEAPONS -> AirdropConfig.WEAPONS_VARIANT_BLOCK;
            case MILITARY -> AirdropConfig.MILITARY_VARIANT_BLOCK;
            case RARE -> AirdropConfig.RARE_VARIANT_BLOCK;
        };
    }

    private ForgeConfigSpec.ConfigValue<List<? extends String>> chanceSetting() {
        return switch (this) {
            case COMMON -> AirdropConfig.COMMON_VARIANT_CHANCES;
            case FOOD -> AirdropConfig.FOOD_VARIANT_CHANCES;
            case MEDICAL -> AirdropConfig.MEDICAL_VARIANT_CHANCES;
            case CONSTRUCTION -> AirdropConfig.CONSTRUCTION_VARIANT_CHANCES;
            case WEAPONS -> AirdropConfig.WEAPONS_VARIANT_CHANCES;
            case MILITARY -> AirdropConfig.MILITARY_VARIANT_CHANCES;
            case RARE -> AirdropConfig.RARE_VARIANT_CHANCES;
        };
    }

    /**
     * Each key is the text that chance expects before the pipe in a variant's chance entries.
     */
    enum LootCategory {
        GUNS("guns"),
        JACKPOT_GUNS("jackpot_guns"),
        AMMO("ammo"),
        ATTACHMENTS("attachments"),
        TRINKETS("trinkets"),
        RATIONS("rations"),
        JUGGERNAUT("juggernaut"),
        GOLDEN_APPLES("golden_apples"),
        GOLDEN_APPLE_CACHE("golden_apple_cache"),
        ENCHANTED_GOLDEN_APPLE("enchanted_golden_apple"),
        BASIC_MEDICAL("basic_medical"),
        ADVANCED_MEDICAL("advanced_medical"),
        EXPLOSIVES("explosives"),
        ARMY_GEAR("army_gear"),
        GAS_MASKS("gas_masks"),
        MILITARY_ARMOR("military_armor"),
        REPAIR("repair"),
        SURVIVAL("survival"),
        BUILDING("building"),
        FOOD("food"),
        BONUS("bonus");

        private final String key;

        LootCategory(String key) {
            this.key = key;
        }

        String key() {
            return this.key;
        }
    }
}

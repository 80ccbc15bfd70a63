/*
 * Holds fixed loot tables: unmodifiable lists of Item constants, lists of strings in the
 * four-field "item|minimum|maximum|weight" form that LootEntry.loadConfiguredEntries parses, and a
 * block per variant. Nothing here reads config, so these values stay the same whatever the
 * settings. With only static members and a private constructor, the class cannot be instantiated
 * from outside.
 */
package com.telvara.airdrops;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class StandaloneLoot {

    /**
     * List.of yields unmodifiable lists that reject null elements, so these tables cannot be
     * altered at runtime. A constant may sit in more than one list, as f_42713_ does here and in
     * RARE_WEAPONS.
     */
    static final List<Item> WEAPONS = List.of(
            Items.f_42383_,
            Items.f_42386_,
            Items.f_42411_,
            Items.f_42717_,
            Items.f_42713_
    );

    static final List<Item> RARE_WEAPONS = List.of(
            Items.f_42388_,
            Items.f_42391_,
            Items.f_42713_
    );

    static final List<Item> AMMUNITION = List.of(
            Items.f_42412_,
            Items.f_42737_,
            Items.f_42688_
    );

    static final List<Item> WEAPON_ACCESSORIES = List.of(
            Items.f_42740_,
            Items.f_151059_,
            Items.f_42409_
    );

    static final List<Item> SURVIVAL_EQUIPMENT = List.of(
            Items.f_42522_,
            Items.f_42524_,
            Items.f_151059_,
            Items.f_42778_,
            Items.f_42409_,
            Items.f_42574_
    );

    static final List<Item> RATIONS = List.of(
            Items.f_42580_,
            Items.f_42486_,
            Items.f_42406_,
            Items.f_42687_
    );

    static final List<Item> JUGGERNAUT_ARMOR = List.of(
            Items.f_42480_,
            Items.f_42481_,
            Items.f_42482_,
            Items.f_42483_
    );

    static final List<Item> ARMY_GEAR = List.of(
            Items.f_42464_,
            Items.f_42465_,
            Items.f_42466_,
            Items.f_42467_
    );

    static final List<Item> GAS_MASKS = List.of(
            Items.f_42354_
    );

    static final List<Item> MILITARY_ARMOR = List.of(
            Items.f_42468_,
            Items.f_42469_,
            Items.f_42470_,
            Items.f_42471_,
            Items.f_42472_,
            Items.f_42473_,
            Items.f_42474_,
            Items.f_42475_
    );

    /**
     * Fields read as item id, minimum count, maximum count and weight, so
     * "minecraft:milk_bucket|1|2|4" gives minimum 1, maximum 2 and weight 4.
     */
    static final List<String> BASIC_MEDICAL = List.of(
            "minecraft:honey_bottle|10|15|10",
            "minecraft:golden_carrot|10|15|6",
            "minecraft:milk_bucket|1|2|4"
    );

    static final List<String> ADVANCED_MEDICAL = List.of(
            "minecraft:golden_apple|6|12|10",
            "minecraft:glistering_melon_slice|6|12|6"
    );

    static final List<String> REPAIR_SUPPLIES = List.of(
            "minecraft:iron_ingot|4|12|10",
            "minecraft:copper_ingot|4|12|8",
            "minecraft:leather|4|12|8",
            "minecraft:string|6|16|8",
            "minecraft:slime_ball|2|6|5",
            "minecraft:diamond|1|3|2"
    );

    static final List<String> EXPLOSIVES = List.of(
            "minecraft:tnt|2|6|8",
            "minecraft:fire_charge|2|6|6"
    );

    static final List<String> SURVIVAL_SUPPLIES = List.of(
            "minecraft:compass|1|1|7",
            "minecraft:clock|1|1|5",
            "minecraft:spyglass|1|1|5",
            "minecraft:lantern|1|3|7",
            "minecraft:torch|8|24|10",
            "minecraft:flint_and_steel|1|1|6",
            "minecraft:shears|1|1|5",
            "minecraft:water_bucket|1|2|6"
    );

    /**
     * Iron ingots and torches also appear in REPAIR_SUPPLIES and SURVIVAL_SUPPLIES with other
     * counts, so changing one list leaves the others unchanged.
     */
    static final List<String> BUILDING_MATERIALS = List.of(
            "minecraft:iron_ingot|8|24|8",
            "minecraft:oak_planks|16|32|8",
            "minecraft:cobblestone|16|32|8",
            "minecraft:glass|8|24|6",
            "minecraft:chain|4|12|5",
            "minecraft:ladder|8|24|7",
            "minecraft:torch|8|24|7"
    );

    static final List<String> FOOD_AND_WATER = List.of(
            "minecraft:bread|4|10|10",
            "minecraft:cooked_beef|4|10|10",
            "minecraft:cooked_porkchop|4|10|9",
            "minecraft:cooked_chicken|4|10|8",
            "minecraft:baked_potato|5|12|8",
            "minecraft:carrot|5|12|7",
            "minecraft:apple|4|10|7",
            "minecraft:dried_kelp|8|20|6",
            "minecraft:pumpkin_pie|3|8|5",
            "minecraft:water_bucket|1|2|6"
    );

    private StandaloneLoot() {
    }

    /**
     * The switch must name every AirdropVariant constant, so a new variant will not compile
     * without a block here; this mapping is separate from the configurable block id in
     * AirdropVariant.
     */
    static Block container(AirdropVariant variant) {
        return switch (variant) {
            case COMMON -> Blocks.f_50618_;
            case FOOD -> Blocks.f_50460_;
            case MEDICAL -> Blocks.f_50524_;
            case CONSTRUCTION -> Blocks.f_50458_;
            case WEAPONS -> Blocks.f_50464_;
            case MILITARY -> Blocks.f_50523_;
            case RARE -> Blocks.f_50525_;
        };
    }
}

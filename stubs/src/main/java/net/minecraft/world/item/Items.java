// Stand-in for Minecraft's Items: the vanilla items either mod names, registered under minecraft: ids
// with vanilla stack sizes (1 for tools, weapons, armour, shields and filled buckets; 16 for honey bottles; else 64).
package net.minecraft.world.item;

import java.util.List;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only a subset of the vanilla items; Minecraft's Items declares every one.
 */
public final class Items {
    public static final Item f_41852_ = register("air", 64);
    public static final Item f_42383_ = register("iron_sword", 1);
    public static final Item f_42386_ = register("iron_axe", 1);
    public static final Item f_42411_ = register("bow", 1);
    public static final Item f_42717_ = register("crossbow", 1);
    public static final Item f_42713_ = register("trident", 1);
    public static final Item f_42388_ = register("diamond_sword", 1);
    public static final Item f_42391_ = register("diamond_axe", 1);
    public static final Item f_42412_ = register("arrow", 64);
    public static final Item f_42737_ = register("spectral_arrow", 64);
    public static final Item f_42688_ = register("firework_rocket", 64);
    public static final Item f_42740_ = register("shield", 1);
    public static final Item f_151059_ = register("spyglass", 1);
    public static final Item f_42409_ = register("flint_and_steel", 1);
    public static final Item f_42522_ = register("compass", 64);
    public static final Item f_42524_ = register("clock", 64);
    public static final Item f_42778_ = register("lantern", 64);
    public static final Item f_42574_ = register("shears", 1);
    public static final Item f_42580_ = register("cooked_beef", 64);
    public static final Item f_42486_ = register("cooked_porkchop", 64);
    public static final Item f_42406_ = register("bread", 64);
    public static final Item f_42687_ = register("pumpkin_pie", 64);
    public static final Item f_42480_ = register("netherite_helmet", 1);
    public static final Item f_42481_ = register("netherite_chestplate", 1);
    public static final Item f_42482_ = register("netherite_leggings", 1);
    public static final Item f_42483_ = register("netherite_boots", 1);
    public static final Item f_42464_ = register("chainmail_helmet", 1);
    public static final Item f_42465_ = register("chainmail_chestplate", 1);
    public static final Item f_42466_ = register("chainmail_leggings", 1);
    public static final Item f_42467_ = register("chainmail_boots", 1);
    public static final Item f_42354_ = register("turtle_helmet", 1);
    public static final Item f_42468_ = register("iron_helmet", 1);
    public static final Item f_42469_ = register("iron_chestplate", 1);
    public static final Item f_42470_ = register("iron_leggings", 1);
    public static final Item f_42471_ = register("iron_boots", 1);
    public static final Item f_42472_ = register("diamond_helmet", 1);
    public static final Item f_42473_ = register("diamond_chestplate", 1);
    public static final Item f_42474_ = register("diamond_leggings", 1);
    public static final Item f_42475_ = register("diamond_boots", 1);
    public static final Item f_42436_ = register("golden_apple", 64);
    public static final Item f_42437_ = register("enchanted_golden_apple", 64);

    static {
        for (String id : List.of(
                "apple", "baked_potato", "barrel", "black_shulker_box", "carrot", "chain", "cobblestone",
                "cooked_chicken", "copper_ingot", "diamond", "dried_kelp", "experience_bottle",
                "fire_charge", "glass", "glistering_melon_slice", "golden_carrot", "gray_shulker_box",
                "green_shulker_box", "gunpowder", "honey_bottle", "iron_ingot", "ladder", "leather",
                "light_blue_shulker_box", "milk_bucket", "oak_planks", "orange_shulker_box",
                "red_shulker_box", "redstone", "slime_ball", "string", "tnt", "torch", "water_bucket",
                "stone", "grass_block", "sand"
        )) {
            register(id, id.equals("honey_bottle") ? 16 : id.endsWith("_bucket") || id.endsWith("_shulker_box") ? 1 : 64);
        }
    }

    private Items() {
    }

    private static Item register(String id, int maxStackSize) {
        return ForgeRegistries.ITEMS.register("minecraft:" + id, new Item(maxStackSize));
    }
}

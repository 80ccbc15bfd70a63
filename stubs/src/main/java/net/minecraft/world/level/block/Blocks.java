// Stand-in for Minecraft's Blocks: air, the stand-in terrain blocks, water, the barrel and the shulker boxes
// (27-slot container blocks), registered under minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(false, false, 0));
    public static final Block STONE = register("stone", new Block(true, false, 0));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true, false, 0));
    public static final Block SAND = register("sand", new Block(true, false, 0));
    public static final Block WATER = register("water", new Block(false, true, 0));
    public static final Block f_50618_ = register("barrel", new Block(true, false, 27));
    public static final Block f_50458_ = register("orange_shulker_box", new Block(true, false, 27));
    public static final Block f_50460_ = register("light_blue_shulker_box", new Block(true, false, 27));
    public static final Block f_50464_ = register("gray_shulker_box", new Block(true, false, 27));
    public static final Block f_50523_ = register("green_shulker_box", new Block(true, false, 27));
    public static final Block f_50524_ = register("red_shulker_box", new Block(true, false, 27));
    public static final Block f_50525_ = register("black_shulker_box", new Block(true, false, 27));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return ForgeRegistries.BLOCKS.register("minecraft:" + id, block);
    }
}

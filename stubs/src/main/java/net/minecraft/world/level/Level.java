// Stand-in for Minecraft's Level: terrain by column (plains with grass at y 63 for x >= -2000, ocean with sand at
// y 45 and water up to 62 west of that), placed blocks and block entities over it, entities, game time and a
// seeded random; particles and sounds are recorded, not drawn.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final int OCEAN_EDGE_X = -2000;
    private static final Holder<Biome> PLAINS = biome("plains", Set.of());
    private static final Holder<Biome> OCEAN = biome("ocean", Set.of(BiomeTags.f_207603_));

    public final RandomSource f_46441_;
    protected long gameTime;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final List<String> effects = new ArrayList<>();

    public Level(RandomSource random) {
        this.f_46441_ = random;
    }

    private static Holder<Biome> biome(String id, Set<net.minecraft.tags.TagKey<Biome>> tags) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, new ResourceLocation(id)), new Biome(), tags);
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public boolean m_46805_(BlockPos pos) {
        // Only x and z are checked, against the border limit; Minecraft also rejects y outside the
        // build height.
        return border.m_61937_(pos);
    }

    /** Loads chunk x, z: every chunk of the stand-in world is always there. */
    public void m_6325_(int chunkX, int chunkZ) {
    }

    public int m_141937_() {
        // Fixed here; Minecraft takes it from the dimension type.
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    /** The y above the highest block that blocks motion (solid or fluid). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The type is ignored; in Minecraft WORLD_SURFACE counts every non-air block and
        // MOTION_BLOCKING_NO_LEAVES skips leaves.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            Block block = m_8055_(new BlockPos(x, y, z)).getBlock();
            if (block.isSolid() || block.isLiquid()) {
                return y + 1;
            }
        }
        return m_141937_();
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return pos.m_123341_() < OCEAN_EDGE_X ? OCEAN : PLAINS;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos);
        return state != null ? state : terrain(pos).m_49966_();
    }

    private Block terrain(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_()) {
            return Blocks.f_50016_;
        }
        if (pos.m_123341_() < OCEAN_EDGE_X) {
            return y < 45 ? Blocks.STONE : y == 45 ? Blocks.SAND : y <= 62 ? Blocks.WATER : Blocks.f_50016_;
        }
        return y < 63 ? Blocks.STONE : y == 63 ? Blocks.GRASS_BLOCK : Blocks.f_50016_;
    }

    public FluidState m_6425_(BlockPos pos) {
        return new FluidState(m_8055_(pos).getBlock().isLiquid());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Places the state; a container block gets a new block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46805_(pos) || pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        // Flags are ignored, and re-placing the same state empties its container and returns true;
        // Minecraft returns false, keeps the block entity and uses flags for neighbour updates and
        // client sync.
        placed.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock().getContainerSize() > 0) {
            blockEntities.put(pos, new BaseContainerBlockEntity(state.getBlock(), pos));
        }
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean moved) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public Map<BlockPos, BlockState> placedBlocks() {
        return placed;
    }

    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Only the entity's position must lie in the box; Minecraft tests its bounding box
            // against the area.
            if (type.isInstance(entity) && area.contains(entity.getX(), entity.getY(), entity.getZ())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.add("sound " + sound.location() + " at " + pos);
    }

    protected void recordEffect(String effect) {
        effects.add(effect);
    }

    public List<String> effects() {
        return effects;
    }
}

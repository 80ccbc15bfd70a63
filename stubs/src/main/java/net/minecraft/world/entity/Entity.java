// Stand-in for Minecraft's Entity: position, tags, name flags and level membership, saved to and loaded from NBT.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Component getCustomName() {
        return customName;
    }

    public BlockPos m_20183_() {
        return new BlockPos(m_146903_(), (int) Math.floor(y), m_146907_());
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public void m_146870_() {
        level.removeEntity(this);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        // Adds with no limit; Minecraft's addTag returns false once an entity already has 1024
        // tags.
        return tags.add(tag);
    }

    public ItemEntity m_19983_(ItemStack stack) {
        // An empty stack still spawns a drop here; Minecraft's spawnAtLocation returns null for an
        // empty stack and sets a pickup delay.
        ItemEntity drop = new ItemEntity(level, stack);
        drop.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(drop);
        return drop;
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch are ignored; Minecraft's moveTo also sets rotation.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag position = new ListTag();
        for (double coordinate : new double[] {x, y, z}) {
            position.add(new NumericTag(Tag.TAG_DOUBLE, coordinate));
        }
        tag.m_128365_("Pos", position);
        ListTag tagList = new ListTag();
        tags.forEach(name -> tagList.add(new StringTag(name)));
        tag.m_128365_("Tags", tagList);
        if (customName != null) {
            // Stores plain text and reads it back as literal text; Minecraft stores the name as a
            // JSON text component.
            tag.m_128359_("CustomName", customName.getString());
        }
        // All four flags are written even when false; Minecraft writes CustomNameVisible and
        // NoGravity only when set.
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("Invulnerable", invulnerable);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        java.util.List<Double> position = tag.m_128437_("Pos", Tag.TAG_DOUBLE).doubles();
        if (position.size() == 3) {
            m_7678_(position.get(0), position.get(1), position.get(2), 0.0F, 0.0F);
        }
        tags.clear();
        tag.m_128437_("Tags", Tag.TAG_STRING).forEach(name -> tags.add(((StringTag) name).value()));
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        invisible = tag.m_128471_("Invisible");
        invulnerable = tag.m_128471_("Invulnerable");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}

// Stand-in for Minecraft's ArmorStand: a living entity with the Marker and DisabledSlots settings.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;
    /**
     * Only Marker and DisabledSlots are kept; Minecraft's armour stand also saves Small, ShowArms,
     * NoBasePlate and Pose.
     */
    private int disabledSlots;

    public ArmorStand(Level level) {
        super(EntityType.f_20529_, level);
    }

    public boolean isMarker() {
        return marker;
    }

    public int getDisabledSlots() {
        return disabledSlots;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("Marker", marker);
        tag.m_128405_("DisabledSlots", disabledSlots);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        marker = tag.m_128471_("Marker");
        disabledSlots = tag.m_128451_("DisabledSlots");
    }
}

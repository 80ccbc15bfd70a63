// Stand-in for Minecraft's LivingEntity: an entity with equipment slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Equipment goes in one compound keyed by slot name; Minecraft's armour stands and mobs
        // save ArmorItems and HandItems lists instead.
        CompoundTag items = new CompoundTag();
        equipment.forEach((slot, stack) -> {
            if (!stack.m_41619_()) {
                items.m_128365_(slot.name(), stack.m_41739_(new CompoundTag()));
            }
        });
        tag.m_128365_("Equipment", items);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag items = tag.getCompound("Equipment");
        equipment.clear();
        for (String slot : items.getAllKeys()) {
            equipment.put(EquipmentSlot.valueOf(slot), ItemStack.m_41712_(items.getCompound(slot)));
        }
    }
}

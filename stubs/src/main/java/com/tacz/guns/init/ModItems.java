// Stand-in for TaCZ's items: the gun, ammo and attachment items, whose stacks carry the pack id in their tag.
package com.tacz.guns.init;

import com.tacz.guns.api.TimelessAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModItems {
    public static final Item MODERN_KINETIC_GUN = ForgeRegistries.ITEMS.register("tacz:modern_kinetic_gun", new Item(1));
    public static final Item AMMO = ForgeRegistries.ITEMS.register("tacz:ammo", new Item(64) {
        @Override
        public int getMaxStackSize(ItemStack stack) {
            ResourceLocation ammoId = stack.getTag() == null ? null
                    : ResourceLocation.m_135820_(stack.getTag().m_128461_("AmmoId"));
            return ammoId == null ? super.getMaxStackSize(stack) : TimelessAPI.ammoStackSize(ammoId);
        }
    });
    public static final Item ATTACHMENT = ForgeRegistries.ITEMS.register("tacz:attachment", new Item(1));

    private ModItems() {
    }
}

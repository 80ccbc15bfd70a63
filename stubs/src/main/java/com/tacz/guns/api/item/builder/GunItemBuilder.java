// Stand-in for TaCZ's GunItemBuilder: a stack of the gun item with its pack id in the tag (GunId).
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private GunItemBuilder() {
    }

    public static GunItemBuilder create() {
        return new GunItemBuilder();
    }

    public GunItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public GunItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN, count);
        stack.getOrCreateTag().m_128359_("GunId", id.toString());
        return stack;
    }
}

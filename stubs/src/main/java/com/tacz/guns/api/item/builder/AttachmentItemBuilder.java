// Stand-in for TaCZ's AttachmentItemBuilder: a stack of the attachment item with its pack id in the tag (AttachmentId).
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AttachmentItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AttachmentItemBuilder() {
    }

    public static AttachmentItemBuilder create() {
        return new AttachmentItemBuilder();
    }

    public AttachmentItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AttachmentItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.ATTACHMENT, count);
        stack.getOrCreateTag().m_128359_("AttachmentId", id.toString());
        return stack;
    }
}

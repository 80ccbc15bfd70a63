/*
 * Builds LootEntry records from strings of the form "item|minimum|maximum|weight". It keeps only
 * entries whose item is registered, whose minimum is positive, whose maximum is not below the
 * minimum and whose weight is positive. The no-argument overload uses AirdropConfig's bonus loot
 * list, and the returned list preserves input order and can be empty.
 */
package com.telvara.airdrops;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

record LootEntry(
        ResourceLocation itemId,
        Item item,
        int minimum,
        int maximum,
        int weight
) {
    static List<LootEntry> loadConfiguredEntries() {
        return loadConfiguredEntries(AirdropConfig.BONUS_LOOT_ENTRIES.get(), "bonus loot");
    }

    static List<LootEntry> loadConfiguredEntries(List<? extends String> configured, String categoryName) {
        List<LootEntry> entries = new ArrayList<>();
        for (String raw : configured) {
            // Passing -1 keeps trailing empty fields: "minecraft:torch|8|24|" gives four parts and
            // is logged as malformed instead of being dropped as three; lines with another field
            // count are skipped with no log.
            String[] parts = raw.split("\\|", -1);
            if (parts.length != 4) {
                continue;
            }

            ResourceLocation itemId = ResourceLocation.m_135820_(parts[0]);
            if (itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)) {
                DeceasedAirdropsMod.LOGGER.warn("Skipping unknown {} item: {}", categoryName, parts[0]);
                continue;
            }

            try {
                int minimum = Integer.parseInt(parts[1]);
                int maximum = Integer.parseInt(parts[2]);
                int weight = Integer.parseInt(parts[3]);
                Item item = ForgeRegistries.ITEMS.getValue(itemId);
                // Values that parse yet fail the bounds, like minimum 5 and maximum 3, vanish
                // without a log; "minecraft:torch|8|24|10" yields minimum 8, maximum 24, weight
                // 10.
                if (item != null && minimum > 0 && maximum >= minimum && weight > 0) {
                    entries.add(new LootEntry(itemId, item, minimum, maximum, weight));
                }
            } catch (NumberFormatException exception) {
                DeceasedAirdropsMod.LOGGER.warn("Skipping malformed {} entry: {}", categoryName, raw);
            }
        }
        return entries;
    }
}

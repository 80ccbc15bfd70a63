// Stand-in for TaCZ's TimelessAPI: the guns, ammo and attachments of the stand-in's default gun pack
// (data/tacz/default_gun_pack.json).
package com.tacz.guns.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Set<Map.Entry<ResourceLocation, CommonGunIndex>> GUNS = new LinkedHashSet<>();
    private static final Set<Map.Entry<ResourceLocation, CommonAmmoIndex>> AMMO = new LinkedHashSet<>();
    private static final Set<Map.Entry<ResourceLocation, CommonAttachmentIndex>> ATTACHMENTS = new LinkedHashSet<>();

    static {
        // Every getter returns the fixed contents of one bundled JSON file, read once when the
        // class loads, rather than the gun packs TaCZ loads at run time.
        try (Reader reader = new InputStreamReader(
                TimelessAPI.class.getResourceAsStream("/data/tacz/default_gun_pack.json"), StandardCharsets.UTF_8)) {
            JsonObject pack = JsonParser.parseReader(reader).getAsJsonObject();
            pack.getAsJsonObject("ammo").entrySet().forEach(ammo -> AMMO.add(entry(ammo.getKey(),
                    new CommonAmmoIndex(ammo.getValue().getAsInt()))));
            pack.getAsJsonObject("guns").entrySet().forEach(gun -> GUNS.add(entry(gun.getKey(),
                    new CommonGunIndex(new ResourceLocation(gun.getValue().getAsString())))));
            for (JsonElement attachment : pack.getAsJsonArray("attachments")) {
                ATTACHMENTS.add(entry(attachment.getAsString(), new CommonAttachmentIndex()));
            }
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("Could not read the default gun pack", exception);
        }
    }

    private TimelessAPI() {
    }

    private static <T> Map.Entry<ResourceLocation, T> entry(String id, T index) {
        return new AbstractMap.SimpleImmutableEntry<>(new ResourceLocation(id), index);
    }

    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllCommonGunIndex() {
        return GUNS;
    }

    public static Set<Map.Entry<ResourceLocation, CommonAmmoIndex>> getAllCommonAmmoIndex() {
        return AMMO;
    }

    public static Set<Map.Entry<ResourceLocation, CommonAttachmentIndex>> getAllCommonAttachmentIndex() {
        return ATTACHMENTS;
    }

    /** The stack size of an ammo id in the pack, 64 when unknown. */
    public static int ammoStackSize(ResourceLocation ammoId) {
        return AMMO.stream().filter(ammo -> ammo.getKey().equals(ammoId)).findFirst()
                .map(ammo -> ammo.getValue().getStackSize()).orElse(64);
    }
}

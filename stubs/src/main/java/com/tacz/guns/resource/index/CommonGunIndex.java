// Stand-in for TaCZ's CommonGunIndex: a gun of a gun pack and its data.
package com.tacz.guns.resource.index;

import net.minecraft.resources.ResourceLocation;

public class CommonGunIndex {
    private final GunData gunData;

    public CommonGunIndex(ResourceLocation ammoId) {
        this.gunData = new GunData(ammoId);
    }

    public GunData getGunData() {
        return gunData;
    }

    /** Stand-in for TaCZ's GunData: the ammunition a gun fires. */
    public static class GunData {
        private final ResourceLocation ammoId;

        public GunData(ResourceLocation ammoId) {
            this.ammoId = ammoId;
        }

        public ResourceLocation getAmmoId() {
            return ammoId;
        }
    }
}

// Stand-in for Forge's ModLoadingContext: the mod being constructed, its event bus, and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;
    private EventBus activeModBus;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Host: the mod whose constructor runs next, and its mod event bus. */
    public void setActive(String modId, EventBus modBus) {
        activeModId = modId;
        activeModBus = modBus;
    }

    public EventBus getActiveModBus() {
        return activeModBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeModId, fileName));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}

/*
 * Entry point that the mod loader constructs. It hooks Lost Cities support onto the mod event bus,
 * registers the common config spec under a fixed file name, and registers AirdropManager and
 * AirdropCommands as classes on the main event bus so their static event handlers are called.
 */
package com.telvara.airdrops;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(DeceasedAirdropsMod.MOD_ID)
public final class DeceasedAirdropsMod {
    public static final String MOD_ID = "deceased_airdrops";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DeceasedAirdropsMod() {
        LostCitiesSupport.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AirdropConfig.SPEC, "deceased_airdrops.toml");
        MinecraftForge.EVENT_BUS.register(AirdropManager.class);
        MinecraftForge.EVENT_BUS.register(AirdropCommands.class);
    }
}

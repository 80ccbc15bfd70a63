/*
 * Lets airdrop spawning ask whether a block position lies in a Lost Cities city, reaching that
 * mod's API only through reflection. register hooks the inter-mod enqueue event. If the mod is
 * loaded, a function is sent under getLostCities, and when that function is applied to the API
 * object, initialize caches it with three reflected methods. checker then fetches a level's city
 * information and wraps it in a CityChecker. The two volatile fields are the shared state:
 * apiAccess stays null until initialization succeeds, and once any reflective call fails,
 * integrationFailed switches every later check off for the session.
 */
package com.telvara.airdrops;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;

final class LostCitiesSupport {
    private static final String LOST_CITIES_MOD_ID = "lostcities";
    private static final String GET_LOST_CITIES = "getLostCities";

    @FunctionalInterface
    interface CityChecker {
        boolean isCity(BlockPos pos);
    }

    /**
     * The reflected handles are kept together so a checker never sees a partly filled set.
     */
    private record ApiAccess(Object api, Method getLostInfo, Method getChunkInfo, Method isCity) {}

    private static volatile ApiAccess apiAccess;
    private static volatile boolean integrationFailed;

    private LostCitiesSupport() {
    }

    static void register(IEventBus modEventBus) {
        modEventBus.addListener(LostCitiesSupport::enqueueInterModComms);
    }

    private static void enqueueInterModComms(InterModEnqueueEvent event) {
        if (!ModList.get().isLoaded(LOST_CITIES_MOD_ID)) {
            return;
        }

        InterModComms.sendTo(
                LOST_CITIES_MOD_ID,
                GET_LOST_CITIES,
                () -> (Function<Object, Void>) api -> {
                    initialize(api);
                    return null;
                }
        );
    }

    private static void initialize(Object api) {
        try {
            Class<?> lostCities = Class.forName("mcjty.lostcities.api.ILostCities");
            Class<?> lostCityInfo = Class.forName("mcjty.lostcities.api.ILostCityInformation");
            Class<?> lostChunkInfo = Class.forName("mcjty.lostcities.api.ILostChunkInfo");
            // Assigned only after all three interfaces and methods resolve. Any lookup failure
            // leaves apiAccess null, so checker keeps returning empty.
            apiAccess = new ApiAccess(
                    api,
                    lostCities.getMethod("getLostInfo", Level.class),
                    lostCityInfo.getMethod("getChunkInfo", int.class, int.class),
                    lostChunkInfo.getMethod("isCity")
            );
            DeceasedAirdropsMod.LOGGER.info("Lost Cities integration enabled for city-aware airdrops");
        } catch (ReflectiveOperationException exception) {
            disableIntegration("Could not initialize the Lost Cities API", exception);
        }
    }

    static Optional<CityChecker> checker(Level level) {
        ApiAccess access = apiAccess;
        // Returns empty before initialization or after any earlier failure.
        if (access == null || integrationFailed) {
            return Optional.empty();
        }

        try {
            Object cityInformation = access.getLostInfo().invoke(access.api(), level);
            // Null city information for the level also yields no checker.
            if (cityInformation == null) {
                return Optional.empty();
            }
            // The checker holds this level's city information and re-checks integrationFailed on
            // each call. A checker handed out earlier therefore answers false once any failure
            // occurs.
            return Optional.of(position -> isCity(access, cityInformation, position));
        } catch (IllegalAccessException | InvocationTargetException exception) {
            disableIntegration("Could not obtain Lost Cities information for the Overworld", exception);
            return Optional.empty();
        }
    }

    private static boolean isCity(ApiAccess access, Object cityInformation, BlockPos position) {
        if (integrationFailed) {
            return false;
        }
        try {
            // Block coordinates shifted down to chunk coordinates
            Object chunkInformation = access.getChunkInfo().invoke(cityInformation, position.m_123341_() >> 4, position.m_123343_() >> 4);
            // A chunk without information is not a city; otherwise the reflected isCity result is
            // unboxed.
            return chunkInformation != null && (Boolean) access.isCity().invoke(chunkInformation);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            disableIntegration("Lost Cities could not inspect an airdrop chunk", exception);
            return false;
        }
    }

    private static void disableIntegration(String message, ReflectiveOperationException exception) {
        // Only the first failure is logged, and the flag is never cleared, so the integration
        // stays off for the rest of the session.
        if (!integrationFailed) {
            integrationFailed = true;
            DeceasedAirdropsMod.LOGGER.warn("{}. City-aware spawning is disabled for this session.", message, exception);
        }
    }
}

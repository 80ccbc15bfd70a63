// Stand-in for the Lost Cities mod (id lostcities): answers the inter-mod message getLostCities by applying the
// sent function to its API. Cities exist in the overworld only, in the chunks whose x and z are each within 8 of a
// multiple of 64 (city centres every 64 chunks).
package mcjty.lostcities;

import java.util.function.Function;

import mcjty.lostcities.api.ILostCities;
import mcjty.lostcities.api.ILostCityInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("lostcities")
public class LostCities {
    private static final int CITY_SPACING = 64;
    private static final int CITY_RADIUS = 8;
    /**
     * A fixed grid, unlike Lost Cities, which places cities by its generation settings.
     */
    private static final ILostCityInformation OVERWORLD_CITIES =
            (chunkX, chunkZ) -> () -> nearCentre(chunkX) && nearCentre(chunkZ);
    private static final ILostCities API = level -> level instanceof ServerLevel serverLevel
            && serverLevel.m_7654_().m_129783_() == serverLevel ? OVERWORLD_CITIES : null;

    public LostCities() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::processMessages);
    }

    @SuppressWarnings("unchecked")
    private void processMessages(InterModProcessEvent event) {
        InterModComms.getMessages("lostcities")
                .filter(message -> message.method().equals("getLostCities"))
                .forEach(message -> ((Function<ILostCities, Void>) message.messageSupplier().get()).apply(API));
    }

    private static boolean nearCentre(int chunkCoordinate) {
        int offset = Math.floorMod(chunkCoordinate, CITY_SPACING);
        return Math.min(offset, CITY_SPACING - offset) <= CITY_RADIUS;
    }
}

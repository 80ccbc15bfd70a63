// Stand-in for Lost Cities' API entry point.
package mcjty.lostcities.api;

import net.minecraft.world.level.Level;

public interface ILostCities {
    /** City information for a level, or null where Lost Cities does not generate. */
    ILostCityInformation getLostInfo(Level level);
}

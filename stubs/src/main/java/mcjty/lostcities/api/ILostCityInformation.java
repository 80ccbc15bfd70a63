// Stand-in for Lost Cities' per-level city information.
package mcjty.lostcities.api;

public interface ILostCityInformation {
    ILostChunkInfo getChunkInfo(int chunkX, int chunkZ);
}

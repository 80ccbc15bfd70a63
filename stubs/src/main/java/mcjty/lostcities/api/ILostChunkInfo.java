// Stand-in for Lost Cities' per-chunk information.
package mcjty.lostcities.api;

public interface ILostChunkInfo {
    boolean isCity();
}

// Stand-in for Sable's SubLevelContainer (not Sable's code): a level's sub-levels. Each is built in
// its own plot, a square of chunks, within a square region of plots far from the level's own chunks,
// and is shown elsewhere in the world.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The region's first plot, in plots; a plot is 2^logPlotSize chunks wide, the region 2^logSideLength plots. */
    public int originX = 20_000, originZ = 20_000, logPlotSize = 3, logSideLength = 12;
    private final Map<Long, SubLevel> subLevels = new HashMap<>();

    /** A sub-level: its plot in the region, and where that plot's first block is shown in the world. */
    public record SubLevel(int plotX, int plotZ, Vector3dc shownAt) {}

    /** Null for a level without sub-levels. */
    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.get(level);
    }

    /** Puts a sub-level into plot (plotX, plotZ) of the level's region, shown from the given position. */
    public static SubLevelContainer addSubLevel(Level level, int plotX, int plotZ, Vector3dc shownAt) {
        SubLevelContainer container = CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
        container.subLevels.put(ChunkPos.asLong(plotX, plotZ), new SubLevel(plotX, plotZ, shownAt));
        return container;
    }

    public SubLevel subLevelAt(int chunkX, int chunkZ) {
        return subLevels.get(ChunkPos.asLong((chunkX >> logPlotSize) - originX, (chunkZ >> logPlotSize) - originZ));
    }

    /** Moves a position in the sub-level's plot to where it is shown. */
    public Vector3d project(SubLevel subLevel, Vector3d pos) {
        return pos.sub((double) ((long) (originX + subLevel.plotX()) << logPlotSize << 4), 0,
                (double) ((long) (originZ + subLevel.plotZ()) << logPlotSize << 4)).add(subLevel.shownAt());
    }
}

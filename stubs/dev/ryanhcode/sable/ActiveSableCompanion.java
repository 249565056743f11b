// Stand-in for Sable's ActiveSableCompanion (not Sable's code): finds the sub-level whose plot holds
// a chunk, and where a position in a plot is shown in the world.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ActiveSableCompanion {
    public SubLevelContainer.SubLevel getContaining(Level level, int chunkX, int chunkZ) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : container.subLevelAt(chunkX, chunkZ);
    }

    public Vector3d projectOutOfSubLevel(Level level, Vector3dc pos, Vector3d out) {
        out.set(pos);
        SubLevelContainer.SubLevel subLevel = getContaining(level, (int) Math.floor(pos.x()) >> 4, (int) Math.floor(pos.z()) >> 4);
        return subLevel == null ? out : SubLevelContainer.getContainer(level).project(subLevel, out);
    }

    public double distanceSquaredWithSubLevels(Level level, Vector3dc pos, double x, double y, double z) {
        return projectOutOfSubLevel(level, pos, new Vector3d()).distanceSquared(x, y, z);
    }
}

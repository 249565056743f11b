// Stand-in for Minecraft's ServerChunkCache (not the game's class): which chunks are loaded.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final LongOpenHashSet loaded = new LongOpenHashSet();

    /** Loads the square of chunks within the radius around the centre, as a chunk ticket does. */
    public void addRegionTicket(ChunkPos center, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                loaded.add(ChunkPos.asLong(center.x() + x, center.z() + z));
            }
        }
    }

    public int getLoadedChunksCount() {
        return loaded.size();
    }
}

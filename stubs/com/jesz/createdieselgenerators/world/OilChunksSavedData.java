// Stand-in for Create Diesel Generators' OilChunksSavedData (not that mod's code): how much oil lies
// under a chunk, drawn from the world seed; about one chunk in eight has any.
package com.jesz.createdieselgenerators.world;

import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class OilChunksSavedData {
    /** How often the amount was worked out, which is the cost a cache saves. */
    public static int computations;

    public static int getBaseOilAmount(ServerLevel level, ChunkPos pos) {
        computations++;
        Random random = new Random(level.getSeed() ^ pos.toLong() * 341873128712L);
        return random.nextInt(8) == 0 ? 1_000 * (50 + random.nextInt(450)) : 0;
    }
}

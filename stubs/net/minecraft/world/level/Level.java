// Stand-in for Minecraft's Level (not the game's class): a dimension with a game time and its block
// entities. Each tick advances the game time and ticks the Create block entities through the
// chunk's ticking wrappers, as the game does.
package net.minecraft.world.level;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<BlockPos, LevelChunk.BoundTickingBlockEntity<?>> tickers = new LinkedHashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        worldBorder.sable$level = this;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        // Create's blocks hand out a ticker that calls the block entity's tick().
        tickers.remove(blockEntity.getBlockPos());
        if (blockEntity instanceof SmartBlockEntity smart)
            tickers.put(blockEntity.getBlockPos(), new LevelChunk.BoundTickingBlockEntity<>(smart, SmartBlockEntity::tick));
    }

    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        tickBlockEntities();
    }

    protected void tickBlockEntities() {
        // A copy, so a block entity may add or remove others while ticking.
        for (LevelChunk.BoundTickingBlockEntity<?> ticker : new ArrayList<>(tickers.values())) ticker.tick();
    }
}

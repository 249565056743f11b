// Stand-in for Minecraft's LevelChunk (not the game's class): only its ticking wrapper, which binds a
// block entity to the ticker its block hands out; the level calls tick() on each such wrapper.
package net.minecraft.world.level.chunk;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    public static class BoundTickingBlockEntity<T extends BlockEntity> {
        private final T blockEntity;
        private final Consumer<T> ticker;

        public BoundTickingBlockEntity(T blockEntity, Consumer<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        /**
         * This always ticks, while the game's skips removed block entities.
         */
        public void tick() {
            ticker.accept(blockEntity);
        }
    }
}

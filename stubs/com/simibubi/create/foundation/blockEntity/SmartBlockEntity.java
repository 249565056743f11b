// Stand-in for Create's SmartBlockEntity (not Create's code): the base of Create's ticking block
// entities. tick() initializes once, then runs lazyTick() every lazyTickRate ticks.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class SmartBlockEntity extends BlockEntity {
    private boolean initialized;
    private boolean virtualMode;
    private int lazyTickRate = 10;
    private int lazyTickCounter;
    protected AABB renderBoundingBox;

    public SmartBlockEntity(BlockPos pos) {
        super(pos);
        renderBoundingBox = new AABB(pos);
    }

    public void tick() {
        // Unlike Create, this does not wait for a level before initializing.
        if (!initialized) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
    }

    public void initialize() {
    }

    public void lazyTick() {
    }

    public void setLazyTickRate(int slowTickRate) {
        this.lazyTickRate = slowTickRate;
        this.lazyTickCounter = slowTickRate;
    }

    /** Ponder scenes and schematic previews hold virtual block entities. */
    public void markVirtual() {
        virtualMode = true;
    }

    public boolean isVirtual() {
        return virtualMode;
    }

    public AABB getRenderBoundingBox() {
        return renderBoundingBox;
    }
}

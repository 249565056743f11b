// Stand-in for Create's KineticBlockEntity (not Create's code): a rotating part of a kinetic network,
// applying stress or adding capacity, told the network's totals after each recomputation.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;

public class KineticBlockEntity extends SmartBlockEntity {
    public float stressImpact;
    public float addedCapacity;
    public float stress;
    public float capacity;
    public int networkSize;

    public KineticBlockEntity(BlockPos pos, float stressImpact, float addedCapacity) {
        super(pos);
        this.stressImpact = stressImpact;
        this.addedCapacity = addedCapacity;
    }

    public float calculateStressApplied() {
        return stressImpact;
    }

    public float calculateAddedStressCapacity() {
        return addedCapacity;
    }

    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        this.capacity = maxStress;
        this.stress = currentStress;
        this.networkSize = networkSize;
    }
}

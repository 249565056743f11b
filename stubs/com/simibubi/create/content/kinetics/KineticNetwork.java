// Stand-in for Create's KineticNetwork (not Create's code): connected kinetic block entities whose
// stress and capacity are summed and sent back to every member.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class KineticNetwork {
    public final long id;
    public final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();
    public final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    public float currentCapacity;
    public float currentStress;

    public KineticNetwork(long id) {
        this.id = id;
    }

    public void add(KineticBlockEntity be) {
        if (be.calculateAddedStressCapacity() > 0) sources.put(be, be.calculateAddedStressCapacity());
        members.put(be, be.calculateStressApplied());
        currentCapacity = calculateCapacity();
        updateStress();
    }

    public void updateStressFor(KineticBlockEntity be, float stressImpact) {
        members.put(be, stressImpact);
        updateStress();
    }

    public void updateStress() {
        currentStress = calculateStress();
        sync();
    }

    /**
     * Sums the stored stress values as they are, without scaling each by its block's speed as
     * Create does.
     */
    public float calculateStress() {
        float total = 0;
        for (float stress : members.values()) total += stress;
        return total;
    }

    public float calculateCapacity() {
        float total = 0;
        for (float capacity : sources.values()) total += capacity;
        return total;
    }

    public void sync() {
        for (KineticBlockEntity be : members.keySet()) be.updateFromNetwork(currentCapacity, currentStress, members.size());
    }
}

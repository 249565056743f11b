// Stand-in for Create's ChuteBlockEntity (not Create's code): each tick the chute tries to pull a
// stack from the inventory above into its one slot.
package com.simibubi.create.content.logistics.chute;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class ChuteBlockEntity extends SmartBlockEntity {
    /** The inventory above the chute. */
    public final Deque<ItemStack> inventoryAbove = new ArrayDeque<>();
    ItemStack item = ItemStack.EMPTY;
    float itemPosition;

    public ChuteBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public void tick() {
        super.tick();
        handleInputFromAbove();
    }

    private void handleInputFromAbove() {
        if (item.isEmpty() && !inventoryAbove.isEmpty()) setItem(inventoryAbove.poll());
    }

    public void setItem(ItemStack stack) {
        setItem(stack, itemPosition);
    }

    public void setItem(ItemStack stack, float insertionPos) {
        item = stack;
        itemPosition = insertionPos;
    }
}

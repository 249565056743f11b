// Stand-in for Simulated Coasters' CoasterCartPlotScan (not that mod's code): finds the cells of a
// coaster's plot that hold a given block, looking at every cell.
package dev.silvergold.simulatedcoasters.track.cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public final class CoasterCartPlotScan {
    /** How many scans ran, which is the cost a cache saves. */
    public static int scans;

    private CoasterCartPlotScan() {}

    /** The plot is its cells, each position with the block it holds. */
    public static List<BlockPos> scanBearingCells(Map<BlockPos, Block> plot, Block type) {
        scans++;
        List<BlockPos> cells = new ArrayList<>();
        plot.forEach((pos, block) -> {
            if (block == type) cells.add(pos);
        });
        return cells;
    }
}

/*
 * Starts a hosted server for each test from a TOML config, places block entities that record when
 * they tick, and checks the mod's throttling and caching against it. The areas covered are
 * per-class tick divisors and exclusions, the load-driven dynamic divisor, divisor sync to
 * players, chute backoff, the Sable border fast path, coaster scan caching, config saving, stress
 * coalescing and the diesel oil cache. start always stops a running server first. stop runs after
 * every test and puts the dynamic divisor back to 1 before shutting down. The optimization tests
 * each end by restarting with their switch off and checking that the plain behaviour returns.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.*;

import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.compat.DieselOilCache;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.network.NetworkHandler.SyncDivisorsPayload;
import com.jesz.createdieselgenerators.world.OilChunksSavedData;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.silvergold.simulatedcoasters.track.cart.*;
import examplehost.ExampleHost;
import java.nio.file.Files;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;

class ServerTickControlTest {
    MinecraftServer server;

    /**
     * Records the game time of every tick it gets, so a test can count ticks and see which game
     * times they fell on.
     */
    static class Counter extends SmartBlockEntity {
        /**
         * Shared by all counters and read on every tick; tests that raise it put it back to 0 in a
         * finally block so later tests are not slowed.
         */
        static volatile long busyNanos;
        final List<Long> ticks = new ArrayList<>();

        Counter(int x) {
            super(new BlockPos(x, 64, 0));
        }

        @Override
        public void tick() {
            super.tick();
            ticks.add(level.getGameTime());
            // Spins until busyNanos have passed, so each tick costs that much wall time and raises
            // the server's measured tick time; with 0 the loop ends at once.
            for (long end = System.nanoTime() + busyNanos; System.nanoTime() < end; ) ;
        }
    }

    /**
     * A separate class name, so a divisor and an exclusion pattern can target it apart from
     * Counter.
     */
    static class Excl extends Counter {
        Excl(int x) { super(x); }
    }

    /**
     * Counts calculateStress calls to show how many stress recomputations actually ran.
     */
    static class Net extends KineticNetwork {
        int calcs;
        Net() { super(1); }

        @Override
        public float calculateStress() {
            calcs++;
            return super.calculateStress();
        }
    }

    void start(String toml) {
        stop();
        server = Hosted.startServer(toml);
    }

    @AfterEach
    void stop() {
        if (server == null) return;
        // The dynamic divisor is static, so it is reset here or the next test would start
        // throttled.
        TickControllerManager.setDynamicDivisor(1);
        Hosted.tick(server, 1);
        ExampleHost.stopServer(server);
        server = null;
    }

    <T extends BlockEntity> T place(T be) {
        server.overworld().setBlockEntity(be);
        return be;
    }

    /**
     * Builds a [ticks] table whose tickDivisors array holds the caller's entries; each entry must
     * already be quoted, as in "\"Counter=3\"".
     */
    static String divisors(String list) {
        return "[ticks]\ntickDivisors = [" + list + "]\n";
    }

    @Test
    void classDivisorThrottlesByPositionPhaseExceptExcluded() {
        start(divisors("\"Counter=3\", \"Excl=3\""));
        CullingExclusions.setPatterns(List.of("Excl"));
        try {
            Counter a = place(new Counter(0)), b = place(new Counter(1)), e = place(new Excl(2));
            Hosted.tick(server, 30);
            assertEquals(10, a.ticks.size());
            assertEquals(10, b.ticks.size());
            assertTrue(Collections.disjoint(a.ticks, b.ticks));
            assertEquals(30, e.ticks.size());
        } finally {
            // Culling patterns are static and would exclude Excl in later tests if not cleared.
            CullingExclusions.setPatterns(List.of());
        }
    }

    @Test
    void dynamicDivisorFollowsLoadAndResetsWhenOff() {
        start(null);
        TickControllerManager.setDynamicDivisor(4);
        Hosted.tick(server, 1);
        assertEquals(1, TickControllerManager.getDynamicDivisor());
        start("[ticks]\ndynamicTickControl = true\ndynamicTargetMspt = 1.0\ndynamicMaxDivisor = 2\n");
        place(new Counter(0));
        Counter.busyNanos = 3_000_000;
        try {
            Hosted.tick(server, 60);
        } finally {
            Counter.busyNanos = 0;
        }
        assertEquals(2, TickControllerManager.getDynamicDivisor());
        // Ticks with no load until the divisor falls back to 1, giving up after 200 ticks so a
        // stuck divisor fails the assertion instead of hanging.
        for (int i = 0; i < 200 && TickControllerManager.getDynamicDivisor() > 1; i++) Hosted.tick(server, 1);
        assertEquals(1, TickControllerManager.getDynamicDivisor());
    }

    @Test
    void divisorsReachJoiningPlayerAndEachChangeOnce() {
        start(divisors("\"Counter=3\""));
        Hosted.tick(server, 1);
        var a = ExampleHost.login(server, "A", 0).connection.received;
        var b = ExampleHost.login(server, "B", 0).connection.received;
        assertEquals(List.of(new SyncDivisorsPayload(Map.of("Counter", 3), 1)), a);
        a.clear();
        b.clear();
        TickControllerConfig.setTickDivisor("Counter", 5);
        Hosted.tick(server, 2);
        for (var r : List.of(a, b)) assertEquals(List.of(new SyncDivisorsPayload(Map.of("Counter", 5), 1)), r);
    }

    /**
     * Puts one ingot above the chute, ticks until the chute has taken it (at most 100 ticks) and
     * returns that count; the chute's slot is then emptied so it can pull again.
     */
    int ticksUntilPulled(ChuteBlockEntity c) {
        c.inventoryAbove.add(new ItemStack("minecraft:iron_ingot", 1));
        int n = 0;
        while (!c.inventoryAbove.isEmpty() && n < 100) {
            Hosted.tick(server, 1);
            n++;
        }
        c.setItem(ItemStack.EMPTY);
        return n;
    }

    @Test
    void chuteBackoffUsesServerConfig() {
        start("[optimizations]\nchuteBackoffMaxTicks = 5\n");
        ChuteBlockEntity c = place(new ChuteBlockEntity(new BlockPos(0, 64, 0)));
        Hosted.tick(server, 9);
        assertEquals(6, ticksUntilPulled(c));
        Hosted.tick(server, 9);
        c.setItem(ItemStack.EMPTY);
        assertEquals(1, ticksUntilPulled(c));
        // With backoff off, the pull comes on the first tick even after 9 idle ticks.
        start("[optimizations]\nchuteBackoff = false\n");
        c = place(new ChuteBlockEntity(new BlockPos(0, 64, 0)));
        Hosted.tick(server, 9);
        assertEquals(1, ticksUntilPulled(c));
    }

    @Test
    void sableBorderFastPathWhilePlotRegionFitsInsideBorder() {
        start(null);
        ServerLevel level = server.overworld();
        var border = level.getWorldBorder();
        var ships = SubLevelContainer.addSubLevel(level, 0, 0, new Vector3d());
        Hosted.tick(server, 1);
        assertNull(border.sable$level);
        // 234_375 plots of 8 chunks of 16 blocks put the region's start at block 30,000,000 on x,
        // so it no longer fits and the border is given the level.
        ships.originX = 234_375;
        Hosted.tick(server, 1);
        assertSame(level, border.sable$level);
        ships.originX = 0;
        Hosted.tick(server, 1);
        assertNull(border.sable$level);
        // With the fast path off the border is given the level even while the region fits.
        start("[optimizations]\nsableBorderFastPath = false\n");
        Hosted.tick(server, 1);
        assertSame(level, border.sable$level);
    }

    @Test
    void coasterScansCachedForTheirLifetimeUntilBearingDataDrops() {
        start("[optimizations]\ncoasterScanCacheTicks = 5\n");
        Block bearing = new Block();
        Map<BlockPos, Block> plot = Map.of(new BlockPos(1, 2, 3), bearing, new BlockPos(0, 0, 0), new Block());
        int scans = CoasterCartPlotScan.scans;
        assertEquals(List.of(new BlockPos(1, 2, 3)), CoasterCartPlotScan.scanBearingCells(plot, bearing));
        Hosted.tick(server, 5);
        CoasterCartPlotScan.scanBearingCells(plot, bearing);
        assertEquals(scans + 1, CoasterCartPlotScan.scans);
        for (Runnable drop : List.<Runnable>of(() -> Hosted.tick(server, 6), CoasterCartBearingTickCache::invalidate,
                () -> CoasterCartBearingTickCache.remove(Level.OVERWORLD, new BlockPos(1, 2, 3)),
                () -> CoasterCartBearingTickCache.clearDimension(Level.OVERWORLD))) {
            drop.run();
            CoasterCartPlotScan.scanBearingCells(plot, bearing);
        }
        assertEquals(scans + 5, CoasterCartPlotScan.scans);
        stop();
        CoasterCartPlotScan.scanBearingCells(plot, bearing);
        assertEquals(scans + 6, CoasterCartPlotScan.scans);
        start("[optimizations]\ncoasterScanCache = false\n");
        CoasterCartPlotScan.scanBearingCells(plot, bearing);
        CoasterCartPlotScan.scanBearingCells(plot, bearing);
        assertEquals(scans + 8, CoasterCartPlotScan.scans);
    }

    @Test
    void saveServerConfigWritesWorldFile() throws Exception {
        start(null);
        // Takes the highest N among the worldN folders in the run directory; substring(5) strips
        // the "world" prefix, leaving the number.
        int n = Files.list(Hosted.RUN).map(p -> p.getFileName().toString()).filter(s -> s.startsWith("world"))
                .mapToInt(s -> Integer.parseInt(s.substring(5))).max().getAsInt();
        var file = Hosted.RUN.resolve("world" + n + "/serverconfig/createtickcontroller-server.toml");
        TickControllerConfig.setTickDivisor("SavedBlockEntity", 6);
        TickControllerConfig.setTickDivisor("GoneBlockEntity", 3);
        // Setting a divisor back to 1 is expected to drop the entry, so GoneBlockEntity must not
        // appear in the saved file.
        TickControllerConfig.setTickDivisor("GoneBlockEntity", 1);
        // setTickDivisor alone does not write the file; only saveServerConfig does.
        assertFalse(Files.readString(file).contains("SavedBlockEntity"));
        CreateTickController.saveServerConfig();
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"SavedBlockEntity=6\""));
        assertFalse(saved.contains("GoneBlockEntity"));
    }

    @Test
    void stressUpdatesCoalesceIntoOneRecomputationPerTick() {
        start(null);
        Net net = new Net();
        KineticBlockEntity k = new KineticBlockEntity(new BlockPos(0, 64, 0), 1, 0);
        for (int s = 2; s <= 4; s++) net.updateStressFor(k, s);
        assertEquals(0, net.calcs);
        Hosted.tick(server, 2);
        assertEquals(1, net.calcs);
        assertEquals(4, k.stress);
        start("[optimizations]\nkineticStressCoalescing = false\n");
        for (int s = 2; s <= 4; s++) net.updateStressFor(k, s);
        assertEquals(4, net.calcs);
    }

    @Test
    void oilAmountComputedOncePerLevelUntilCleared() {
        start(null);
        ServerLevel level = server.overworld();
        ChunkPos pos = new ChunkPos(3, 4);
        int base = OilChunksSavedData.computations;
        int amount = OilChunksSavedData.getBaseOilAmount(level, pos);
        assertEquals(amount, OilChunksSavedData.getBaseOilAmount(level, pos));
        OilChunksSavedData.getBaseOilAmount(new MinecraftServer(7L).overworld(), pos);
        DieselOilCache.clear();
        OilChunksSavedData.getBaseOilAmount(level, pos);
        assertEquals(base + 3, OilChunksSavedData.computations);
        stop();
        OilChunksSavedData.getBaseOilAmount(level, pos);
        start("[optimizations]\ndieselOilCache = false\n");
        OilChunksSavedData.getBaseOilAmount(level, pos);
        OilChunksSavedData.getBaseOilAmount(level, pos);
        assertEquals(base + 6, OilChunksSavedData.computations);
    }

    /**
     * Sets the game time to each of 0 to 11 and counts the times shouldTick allows the block
     * entity, so a divisor d gives 12 / d.
     */
    int ticksIn12(BlockEntity be) {
        int n = 0;
        for (long t = 0; t < 12; t++) {
            server.overworld().setGameTime(t);
            if (TickControllerManager.shouldTick(be)) n++;
        }
        return n;
    }

    @Test
    void malformedEntriesSkippedAndLargerDivisorApplies() {
        start(divisors("\"A=x\", \"=3\", \"B\", \"C=1\", \" D = 4 \", \"E=2\", \"E=5\""));
        assertEquals(Map.of("D", 4, "E", 5), TickControllerManager.getClassDivisors());
        TickControllerConfig.setTickDivisor("Counter", 2);
        Counter c = place(new Counter(0));
        // Counter's own divisor 2 and the dynamic divisor 3 both apply; the larger, 3, wins,
        // giving 4 of 12 ticks, while a plain BlockEntity ticks all 12.
        TickControllerManager.setDynamicDivisor(3);
        assertEquals(4, ticksIn12(c));
        assertEquals(12, ticksIn12(place(new BlockEntity(new BlockPos(1, 64, 0)))));
        TickControllerConfig.setTickDivisor("Counter", 4);
        // A class divisor of 4 now exceeds the dynamic 3, so 12 / 4 = 3 ticks.
        assertEquals(3, ticksIn12(c));
    }
}

/*
 * Drives the server-side operator tools through a hosted server: the divisor command and its
 * permission check, the tick profiler and its timed report, the admin web server, cleanup when a
 * server stops, delayed tasks, and divisors read from the server config. A test that needs a
 * server starts one through Hosted on a fresh world folder, sometimes seeded with a server TOML,
 * and @AfterEach stops it while the field is still set. Commands run as logged-in players whose
 * chat lands in their messages list, or as a console source that appends to a list.
 */
package com.example.createtickcontroller;

import static org.junit.jupiter.api.Assertions.*;

import com.example.createtickcontroller.compat.DieselOilCache;
import com.example.createtickcontroller.network.NetworkHandler.SyncDivisorsPayload;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.profiler.WorldSnapshot;
import com.example.createtickcontroller.util.DelayedServerTasks;
import com.google.gson.JsonParser;
import com.jesz.createdieselgenerators.world.OilChunksSavedData;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import examplehost.ExampleHost;
import java.io.IOException;
import java.net.*;
import java.net.http.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.*;

class OperatorToolsTest {
    static final String DIV = "/tickcontroller divisor";
    /**
     * Server of the current test; tests that stop it themselves set it to null so stop() does not
     * stop it again.
     */
    MinecraftServer server;

    @AfterEach
    void stop() {
        if (server != null) ExampleHost.stopServer(server);
    }

    /**
     * Notes the message count first, so only the chat lines this command produced are returned.
     */
    List<String> run(ServerPlayer p, String cmd) {
        int n = p.messages.size();
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), cmd);
        return texts(p, n);
    }

    static List<String> texts(ServerPlayer p, int from) {
        return p.messages.subList(from, p.messages.size()).stream().map(Component::getString).toList();
    }

    /**
     * A level-4 source named Server that adds every message it receives to out.
     */
    CommandSourceStack console(List<String> out) {
        return new CommandSourceStack(m -> out.add(m.getString()), 4, "Server", server, null);
    }

    /**
     * Hosted numbers world folders world0, world1, ..., so with n of them the newest is
     * world(n-1), whose server TOML is read.
     */
    static String savedToml() throws IOException {
        try (var s = Files.list(Hosted.RUN)) {
            long n = s.filter(d -> d.getFileName().toString().startsWith("world")).count();
            return Files.readString(Hosted.RUN.resolve("world" + (n - 1) + "/serverconfig/createtickcontroller-server.toml"));
        }
    }

    /**
     * Create block entities at height 64 along x; the two classes let the profiler report them
     * apart.
     */
    static class Quick extends SmartBlockEntity {
        Quick(int x) {
            super(new BlockPos(x, 64, 0));
        }
    }

    static class Slow extends Quick {
        Slow(int x) {
            super(x);
        }

        @Override
        public void tick() {
            super.tick();
            // Busy-waits a full millisecond by nanoTime in every tick, so Slow outweighs Quick in
            // total tick time.
            for (long t = System.nanoTime(); System.nanoTime() - t < 1_000_000; ) Thread.onSpinWait();
        }
    }

    @Test
    void divisorCommandListsSetsSavesSyncsAndRefusesBadInput() throws IOException {
        server = Hosted.startServer();
        var op = ExampleHost.login(server, "Op", 2);
        assertEquals(List.of("Dynamic tick divisor: 1", "No per-class tick divisors set"), run(op, DIV));
        // Drops packets received so far, so only the sync caused by the command is seen.
        op.connection.received.clear();
        assertEquals(List.of("ChuteBlockEntity now ticks once every 4 game ticks"), run(op, DIV + " ChuteBlockEntity 4"));
        String saved = savedToml();
        assertTrue(saved.contains("\"ChuteBlockEntity=4\""), saved);
        // The change is saved at once, but nothing is sent until a server tick.
        assertEquals(List.of(), op.connection.received);
        Hosted.tick(server, 1);
        // On the next tick the player receives the class divisors together with the dynamic
        // divisor 1.
        assertEquals(List.of(new SyncDivisorsPayload(Map.of("ChuteBlockEntity", 4), 1)), op.connection.received);
        // 65, 0 and a missing value are refused: none of the replies starts with the class name,
        // as the success reply does.
        for (String bad : List.of(" ChuteBlockEntity 65", " ChuteBlockEntity 0", " ChuteBlockEntity"))
            assertFalse(run(op, DIV + bad).get(0).startsWith("ChuteBlockEntity"));
        Hosted.tick(server, 1);
        assertEquals(1, op.connection.received.size());
        // A tick later no further packet has arrived and the file is unchanged, so refused input
        // neither syncs nor saves.
        assertEquals(saved, savedToml());
        assertEquals(List.of("Dynamic tick divisor: 1", "ChuteBlockEntity = 4"), run(op, DIV));
    }

    @Test
    void commandNeedsPermissionNode() {
        server = Hosted.startServer();
        // A level-0 player gets Unknown command; a level-2 player and the console both can list
        // the divisors.
        assertEquals(List.of("Unknown command"), run(ExampleHost.login(server, "Guest", 0), DIV));
        assertEquals("Dynamic tick divisor: 1", run(ExampleHost.login(server, "Mod", 2), DIV).get(0));
        List<String> out = new ArrayList<>();
        server.getCommands().performPrefixedCommand(console(out), DIV);
        assertEquals("Dynamic tick divisor: 1", out.get(0));
    }

    @Test
    void profileReportsCostliestClassFirstWhenTimeIsUp() {
        server = Hosted.startServer();
        var op = ExampleHost.login(server, "Op", 2);
        server.overworld().setBlockEntity(new Quick(0));
        server.overworld().setBlockEntity(new Slow(2));
        // "profile 2" replies with one line; the report header below shows it covers 40 server
        // ticks.
        assertEquals(1, run(op, "/tickcontroller profile 2").size());
        Hosted.tick(server, 20);
        // After 20 ticks a second profile is refused.
        assertEquals(List.of("A profile is already running"), run(op, "/tickcontroller profile 1"));
        int before = op.messages.size();
        Hosted.tick(server, 19);
        assertEquals(before, op.messages.size());
        // Nothing arrives during the 39 ticks; on the 40th the header and both classes arrive,
        // Slow first.
        Hosted.tick(server, 1);
        var report = texts(op, before);
        assertEquals(3, report.size(), report::toString);
        assertTrue(report.get(0).startsWith("Profiled 40 server ticks"), report::toString);
        assertTrue(report.get(1).startsWith("Slow: ") && report.get(2).startsWith("Quick: "), report::toString);
    }

    @Test
    void webServerServesSnapshotOnLoopbackAndStopsWithServer() throws Exception {
        // Finds a free port by binding a throwaway socket to port 0 and closing it.
        int port;
        try (var s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = Hosted.startServer("[web]\nwebEnabled = true\nwebPort = " + port + "\n");
        ExampleHost.login(server, "Alex", 0);
        // Tick 20 is a capture tick (divisible by 20), so the served snapshot shows tickCount 20
        // and the logged-in player.
        Hosted.tick(server, 20);
        var http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();
        var get = HttpRequest.newBuilder(URI.create("http://" + TickControllerConfig.webBindAddress + ":" + port + "/")).timeout(Duration.ofSeconds(5)).build();
        var r = http.send(get, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());
        var json = JsonParser.parseString(r.body()).getAsJsonObject();
        assertEquals(20, json.get("tickCount").getAsInt());
        assertEquals("[\"Alex\"]", json.get("players").toString());
        ExampleHost.stopServer(server);
        server = null;
        // Once the game server stops, a new request fails with IOException, so the web server
        // stopped with it.
        assertThrows(IOException.class, () -> http.send(get, HttpResponse.BodyHandlers.discarding()));
    }

    @Test
    void stoppingClearsProfilerSnapshotTasksAndCaches() {
        server = Hosted.startServer();
        List<String> out = new ArrayList<>();
        // The console starts a profile whose report would arrive 40 ticks later.
        server.getCommands().performPrefixedCommand(console(out), "/tickcontroller profile 2");
        Hosted.tick(server, 20);
        boolean[] ran = {false};
        // A task due on the next tick, which the stop must drop.
        DelayedServerTasks.schedule(1, () -> ran[0] = true);
        var level = server.overworld();
        var pos = new ChunkPos(3, 4);
        assertEquals(OilChunksSavedData.getBaseOilAmount(level, pos), DieselOilCache.get(level, pos));
        assertTrue(WorldSnapshot.latest() != null && TickProfiler.isRunning());
        // Stopping clears the snapshot, ends the profile and empties the cache entry for that
        // level and chunk.
        ExampleHost.stopServer(server);
        assertNull(WorldSnapshot.latest());
        assertFalse(TickProfiler.isRunning());
        assertNull(DieselOilCache.get(level, pos));
        server = Hosted.startServer();
        Hosted.tick(server, 40);
        assertFalse(ran[0]);
        // A new server run for 40 ticks neither runs the dropped task nor sends the old profile's
        // report: the console still holds only the start reply.
        assertEquals(1, out.size());
    }

    @Test
    void delayedTasksRunWhenDueInScheduleOrder() {
        DelayedServerTasks.clear();
        List<String> log = new ArrayList<>();
        DelayedServerTasks.schedule(3, () -> log.add("a"));
        DelayedServerTasks.schedule(1, () -> {
            log.add("b");
            DelayedServerTasks.schedule(0, () -> log.add("d"));
        });
        DelayedServerTasks.schedule(3, () -> log.add("c"));
        // At tick 0: a and c are due at 3, b at 1, and e's -5 is raised to 1.
        DelayedServerTasks.schedule(-5, () -> log.add("e"));
        // Tick 1 runs b then e in scheduling order; d, scheduled by b with 0, is due at 2, so this
        // loop leaves it.
        DelayedServerTasks.tick();
        assertEquals(List.of("b", "e"), log);
        DelayedServerTasks.tick();
        assertEquals(List.of("b", "e", "d"), log);
        // Tick 3 runs a before c, the due tick being tied and a scheduled first.
        DelayedServerTasks.tick();
        assertEquals(List.of("b", "e", "d", "a", "c"), log);
    }

    @Test
    void configuredDivisorsParseLenientlyAndThrottleTicks() {
        server = Hosted.startServer("[optimizations]\nchuteBackoff = false\n[ticks]\n"
                + "tickDivisors = [\"ChuteBlockEntity=1\", \"Bogus\", \"=3\", \"ChuteBlockEntity=4\", \"Slow=x\"]\n");
        // Of the list only ChuteBlockEntity=4 survives: "Bogus", "=3" and "Slow=x" are dropped and
        // the later entry for the chute wins.
        assertEquals(Map.of("ChuteBlockEntity", 4), TickControllerManager.getClassDivisors());
        ChuteBlockEntity chute = new ChuteBlockEntity(new BlockPos(5, 64, 0));
        for (int i = 0; i < 16; i++) chute.inventoryAbove.add(new ItemStack("minecraft:iron_ingot", 64));
        server.overworld().setBlockEntity(chute);
        for (int i = 0; i < 8; i++) {
            Hosted.tick(server, 1);
            chute.setItem(ItemStack.EMPTY);
        }
        // The chute, emptied after each of 8 ticks, takes 2 of the 16 stacks above it (16 - 14),
        // one per 4 ticks at divisor 4.
        assertEquals(14, chute.inventoryAbove.size());
    }

    @Test
    void settingDivisorReplacesItsEntryAndOneRemovesIt() throws IOException {
        server = Hosted.startServer("[ticks]\ntickDivisors = [\"FunnelBlockEntity=3\", \"DrillBlockEntity=5\"]\n");
        var op = ExampleHost.login(server, "Op", 4);
        run(op, DIV + " FunnelBlockEntity 8");
        assertEquals(List.of("DrillBlockEntity ticks every game tick again"), run(op, DIV + " DrillBlockEntity 1"));
        assertEquals(Map.of("FunnelBlockEntity", 8), TickControllerManager.getClassDivisors());
        String saved = savedToml();
        assertTrue(saved.contains("[\"FunnelBlockEntity=8\"]"), saved);
        // Setting 1 removes DrillBlockEntity's entry, and 8 replaced FunnelBlockEntity's 3, so
        // both the map and the saved list hold only FunnelBlockEntity=8.
        assertFalse(saved.contains("Drill"));
    }
}

// Stand-in for the game and the mod loader (not NeoForge's or Minecraft's code): loads the mod as FML
// does, runs an integrated server that ticks 20 times a second, and runs each line typed on standard
// input as a console command, printing the reply. "stop" or the end of input stops the server.
package examplehost;

import com.example.createtickcontroller.CreateTickController;
import com.jesz.createdieselgenerators.world.OilChunksSavedData;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import dev.ryanhcode.sable.ActiveSableCompanion;
import dev.ryanhcode.sable.Sable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Boots the mod as a physical client with an integrated server in one JVM. loadMod must run before
 * startServer, because startServer loads the server config through the same ConfigTracker and
 * posts events to the handlers that registerSubscribers put on NeoForge.EVENT_BUS. The real server
 * runs its own loop, but here main schedules tickServer every 50 ms, and each command and the
 * final stop run as tasks on that same single thread.
 */
public final class ExampleHost {
    private static ModContainer container;

    private ExampleHost() {}

    /**
     * Loads the mod once per JVM, as FML does on a physical client with Sable installed: constructs
     * the entry class with its mod bus and container, registers the @EventBusSubscriber classes,
     * loads the client config and fires payload registration.
     */
    public static synchronized ModContainer loadMod(Path configDir) throws Exception {
        if (container != null) return container;
        FMLEnvironment.dist = Dist.CLIENT;
        LoadingModList.get().getModFiles().add(new ModFileInfo(CreateTickController.MOD_ID));
        // Sable is installed too, and starts with the game.
        LoadingModList.get().getModFiles().add(new ModFileInfo("sable"));
        Sable.HELPER = new ActiveSableCompanion();
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(CreateTickController.MOD_ID, modBus);
        new CreateTickController(modBus, container);
        registerSubscribers(modBus);
        ConfigTracker.loadConfigs(ModConfig.Type.CLIENT, configDir);
        modBus.post(new RegisterPayloadHandlersEvent());
        return container;
    }

    /** FML finds these by scanning the mod's classes for the annotation. */
    private static void registerSubscribers(IEventBus modBus) throws Exception {
        URI location = CreateTickController.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        Path root = Path.of(location);
        // FML reads @EventBusSubscriber from its scan data, whereas this code walks the compiled
        // classes themselves, from a folder or by opening the jar as a zip file system, and skips
        // the mixin package.
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            Path base = jar == null ? root : jar.getPath("/");
            List<String> names = files.map(f -> base.relativize(f).toString().replace('\\', '/'))
                    .filter(n -> n.startsWith("com/example/createtickcontroller/") && n.endsWith(".class") && !n.contains("/mixin/"))
                    .map(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'))
                    .toList();
            for (String name : names) {
                Class<?> type = Class.forName(name, false, ExampleHost.class.getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber == null || !List.of(subscriber.value()).contains(FMLEnvironment.dist)) continue;
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /** Starts an integrated server on the world folder: its server config lives in serverconfig/. */
    public static MinecraftServer startServer(Path worldDir, long seed) {
        MinecraftServer server = new MinecraftServer(seed);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ConfigTracker.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        server.overworld().getChunkSource().addRegionTicket(new ChunkPos(0, 0), 2);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static void stopServer(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ConfigTracker.unloadConfigs(ModConfig.Type.SERVER);
        ServerLifecycleHooks.handleServerStopped(server);
    }

    public static ServerPlayer login(MinecraftServer server, String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.setPermissionLevel(permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A small Create factory: chutes under a full inventory and a kinetic network. */
    private static void buildFactory(MinecraftServer server) {
        ServerLevel level = server.overworld();
        KineticNetwork network = new KineticNetwork(1L);
        for (int i = 0; i < 8; i++) {
            ChuteBlockEntity chute = new ChuteBlockEntity(new BlockPos(i * 3, 64, 0));
            for (int n = 0; n < 4; n++) chute.inventoryAbove.add(new ItemStack("minecraft:iron_ingot", 16));
            level.setBlockEntity(chute);
            KineticBlockEntity kinetic = new KineticBlockEntity(new BlockPos(i * 3, 64, 5), i == 0 ? 0f : 4f, i == 0 ? 256f : 0f);
            level.setBlockEntity(kinetic);
            network.add(kinetic);
        }
        OilChunksSavedData.getBaseOilAmount(level, new ChunkPos(0, 0));
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        loadMod(runDir.resolve("config"));
        ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
        MinecraftServer server = serverThread.submit(() -> {
            MinecraftServer s = startServer(runDir.resolve("world"), 1234L);
            buildFactory(s);
            login(s, "Dev", 4);
            return s;
        }).get();
        serverThread.scheduleAtFixedRate(() -> server.tickServer(() -> true), 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Server started; type a command such as /tickcontroller divisor, or stop");

        CommandSourceStack console = server.createCommandSourceStack();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String command = line.trim();
            if (!command.isEmpty()) serverThread.submit(() -> server.getCommands().performPrefixedCommand(console, command)).get();
        }
        serverThread.submit(() -> stopServer(server)).get();
        serverThread.shutdown();
        System.out.println("Server stopped after " + server.getTickCount() + " ticks");
    }
}

package com.example.createtickcontroller;

import examplehost.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * The mod loaded once per test JVM through the example host, as the game loads it once; each test
 * starts its own server on a fresh world folder, so the server config starts from its defaults.
 */
final class Hosted {
    /**
     * One temporary folder per JVM holds the shared config folder and every world folder.
     */
    static final Path RUN;

    static {
        try {
            RUN = Files.createTempDirectory("ctc-test");
            ExampleHost.loadMod(RUN.resolve("config"));
        } catch (Exception e) {
            // A failed load fails the class, so every test using Hosted fails instead of running
            // without the mod.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static int worlds;

    private Hosted() {}

    static MinecraftServer startServer() {
        return startServer(null);
    }

    /** Starts a server whose server config file holds the given TOML, when not null, before it loads. */
    static MinecraftServer startServer(String serverToml) {
        // Worlds are numbered world0, world1 and so on in start order; OperatorToolsTest.savedToml
        // relies on the highest number being the server started last.
        Path world = RUN.resolve("world" + worlds++);
        try {
            if (serverToml != null) {
                // Written before the server starts, so the server config is read from this file
                // when the world loads.
                Files.createDirectories(world.resolve("serverconfig"));
                Files.writeString(world.resolve("serverconfig/createtickcontroller-server.toml"), serverToml);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return ExampleHost.startServer(world, 42L);
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /** Puts the client in a fresh level with its player and camera at the origin. */
    static ClientLevel clientLevel() {
        Minecraft mc = Minecraft.getInstance();
        mc.setGameThread(Thread.currentThread());
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer("Dev");
        // With the camera at the origin, a block position's coordinate along one axis is its
        // distance from the camera.
        mc.gameRenderer.getMainCamera().setPosition(new net.minecraft.world.phys.Vec3(0, 0, 0));
        return mc.level;
    }
}

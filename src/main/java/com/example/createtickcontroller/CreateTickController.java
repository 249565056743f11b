/*
 * Entry point that wires the mod into the game. The constructor registers the server and client
 * config specs, the network handler on the mod bus, client setup only on the client, and this
 * instance and the permissions class on the game bus. Each finished server tick drives the
 * kinetics, delayed-task, controller and profiler helpers in a fixed order, then the helpers that
 * need the server object. Server start may launch the admin web server, and server stop shuts it
 * down and calls each helper's clear. Joining players receive a sync, and saveServerConfig lets
 * other code persist the server config on demand.
 */
package com.example.createtickcontroller;

import com.example.createtickcontroller.client.ClientSetup;
import com.example.createtickcontroller.command.TickControllerCommands;
import com.example.createtickcontroller.command.TickControllerPermissions;
import com.example.createtickcontroller.compat.DieselOilCache;
import com.example.createtickcontroller.compat.SableBorderCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.example.createtickcontroller.config.TickControllerConfig;
import com.example.createtickcontroller.kinetics.KineticStressCoalescer;
import com.example.createtickcontroller.network.NetworkHandler;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.example.createtickcontroller.profiler.WorldSnapshot;
import com.example.createtickcontroller.util.DelayedServerTasks;
import com.example.createtickcontroller.web.AdminWebServer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CreateTickController.MOD_ID)
public class CreateTickController {
    public static final String MOD_ID = "createtickcontroller";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public CreateTickController(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Create Tick Controller initializing...");

        // SERVER configs load with each world, while CLIENT configs are used only on the client,
        // so the two specs are registered separately.
        modContainer.registerConfig(ModConfig.Type.SERVER, TickControllerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, TickControllerClientConfig.SPEC);

        modEventBus.register(NetworkHandler.class);
        // The dist check keeps a dedicated server from reaching ClientSetup.
        if (FMLEnvironment.dist.isClient()) ClientSetup.register(modContainer);

        // Registering the instance delivers events to the @SubscribeEvent methods below; the
        // permissions class is registered as a class, so only its static handlers are subscribed.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(TickControllerPermissions.class);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        TickControllerCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // These four calls run on every Post tick, even when the event carries no server, and
        // always in this order before the server-dependent calls.
        KineticStressCoalescer.flush();
        DelayedServerTasks.tick();
        TickControllerManager.serverTick();
        TickProfiler.serverTick();

        // Only the three helpers that take the server object are skipped when it is null.
        if (event.getServer() != null) {
            DynamicTickController.onServerTick(event.getServer());
            WorldSnapshot.serverTick(event.getServer());
            SableBorderCompat.serverTick(event.getServer());
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The flag is read once, when the server has started, so the web server only follows a
        // changed setting on the next start.
        if (TickControllerConfig.webEnabled) {
            AdminWebServer.start(event.getServer());
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Stop is called even if start never ran because web access was disabled.
        AdminWebServer.stop();
        TickProfiler.clear();
        WorldSnapshot.clear();
        KineticStressCoalescer.clear();
        DelayedServerTasks.clear();
        DieselOilCache.clear();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match restricts the sync to server-side players.
        if (event.getEntity() instanceof ServerPlayer player) {
            NetworkHandler.syncToPlayer(player);
            LOGGER.debug("Synced tick divisors to joining player: {}", player.getName().getString());
        }
    }

    /**
     * Saves the mod's first SERVER config if one is loaded; before a world has loaded the config
     * there is nothing to save. Any exception is logged as a warning rather than thrown, so
     * callers never handle a failure.
     */
    public static void saveServerConfig() {
        try {
            for (var config : ModConfigs.getModConfigs(MOD_ID)) {
                if (config.getType() == ModConfig.Type.SERVER) {
                    var loaded = config.getLoadedConfig();
                    if (loaded != null) {
                        loaded.save();
                        LOGGER.debug("Server config saved to disk");
                    }
                    // The loop stops at the first SERVER config whether or not it was loaded.
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save server config: {}", e.getMessage());
        }
    }
}

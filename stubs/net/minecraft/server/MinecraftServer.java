// Stand-in for Minecraft's server (not the game's class): levels, players, commands and the tick
// loop's bookkeeping. tickServer() ticks every level and fires NeoForge's server tick events, and
// keeps the last 100 tick times as the game does for its average tick time.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands;
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;

    public MinecraftServer(long worldSeed) {
        this.worldSeed = worldSeed;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        commands = new Commands();
    }

    public long getWorldSeed() { return worldSeed; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    /**
     * Only the levels and NeoForge's tick events run here; the game's server tick also handles
     * connections, players and autosaves.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        ++tickCount;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
    }

    /** The mean of the last 100 tick times (of fewer while the server is younger). */
    public long getAverageTickTimeNanos() {
        int n = Math.min(tickCount, tickTimesNanos.length);
        if (n == 0) return 0L;
        long sum = 0L;
        for (long t : tickTimesNanos) sum += t;
        return sum / n;
    }

    /** The console: permission level 4, output to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}

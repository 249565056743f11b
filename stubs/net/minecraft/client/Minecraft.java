// Stand-in for Minecraft's client (not the game's class): the current level, player and camera, the
// sound manager and the connection. There is no window or render loop.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread gameThread = Thread.currentThread();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() { return soundManager; }

    public ClientPacketListener getConnection() { return connection; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    /** The client's main thread is the one that runs the game loop; here, whichever thread calls this. */
    public void setGameThread(Thread thread) { gameThread = thread; }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    /** Runs the task now on the main thread; from another thread it waits for runAllTasks(). */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}

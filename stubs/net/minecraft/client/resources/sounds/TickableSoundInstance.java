// Stand-in for Minecraft's TickableSoundInstance (not the game's class): a looping sound updated each tick.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}

// Stand-in for Minecraft's SoundManager (not the game's class; there is no audio): play() keeps the
// sounds it would start.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> started = new ArrayList<>();

    public void play(SoundInstance sound) {
        started.add(sound);
    }
}

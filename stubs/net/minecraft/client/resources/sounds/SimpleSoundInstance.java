// Stand-in for Minecraft's SimpleSoundInstance (not the game's class): a one-shot positional sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, double x, double y, double z) {
        super(location, source);
        this.volume = volume;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

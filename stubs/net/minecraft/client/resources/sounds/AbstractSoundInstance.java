// Stand-in for Minecraft's AbstractSoundInstance (not the game's class): a sound's id, source, volume
// and position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    /**
     * Minecraft's class also keeps a pitch and offers getVolume(); this stub has neither.
     */
    protected float volume = 1.0F;
    protected double x, y, z;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source) {
        this.location = location;
        this.source = source;
    }

    @Override public ResourceLocation getLocation() { return location; }

    @Override public SoundSource getSource() { return source; }

    @Override public boolean isRelative() { return relative; }

    @Override public SoundInstance.Attenuation getAttenuation() { return attenuation; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getZ() { return z; }
}

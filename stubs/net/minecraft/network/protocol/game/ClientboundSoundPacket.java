// Stand-in for Minecraft's ClientboundSoundPacket (not the game's class): a positional sound the
// server tells the client to play.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x, y, z;
    private final float volume;

    /**
     * Minecraft's packet keeps the pitch and seed and has getters for them; this stub ignores both
     * arguments.
     */
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
    }

    public Holder<SoundEvent> getSound() { return sound; }

    public SoundSource getSource() { return source; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getVolume() { return volume; }
}

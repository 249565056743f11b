// Stand-in for Minecraft's client play connection (not the game's class): a sound packet becomes a
// sound started through the sound manager, as the game's level does with it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleSoundEvent(ClientboundSoundPacket packet) {
        // Pitch is not passed on here; the game plays the packet's pitch.
        minecraft.getSoundManager().play(new SimpleSoundInstance(packet.getSound().value().getLocation(),
                packet.getSource(), packet.getVolume(), packet.getX(), packet.getY(), packet.getZ()));
    }
}

package com.example.createtickcontroller.mixin.client;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The volume field as set by the sound's creator; getVolume() would need the resolved sound, which a
 * sound about to be culled does not have yet.
 */
@Mixin(AbstractSoundInstance.class)
public interface AbstractSoundInstanceAccessor {
    /**
     * The string must match the field name in AbstractSoundInstance; Mixin generates the getter.
     */
    @Accessor("volume")
    float createTickController$rawVolume();
}

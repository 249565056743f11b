// Stand-in for FML's ModConfigEvent (not FML's code): fired on a mod's bus when one of its configs changes state.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/**
 * Not declared abstract: the event bus refuses listeners for abstract event classes, and mods
 * listen for ModConfigEvent itself to get all three kinds. The protected constructor keeps it
 * from being posted directly.
 */
public class ModConfigEvent extends Event {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /**
     * FML also has a Reloading kind, for changed files.
     */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    public static class Unloading extends ModConfigEvent {
        public Unloading(ModConfig config) {
            super(config);
        }
    }
}

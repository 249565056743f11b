// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.client.config;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

public class ConfigManager {
    // Public and non-final because the mod looks it up by reflection.
    public static ConfigBuilder CONFIG;

    /** Sodium's start-up step for the entry points it found. */
    public static ConfigBuilder registerConfigsLate(ConfigEntryPoint... entryPoints) {
        ConfigBuilder builder = new ConfigBuilder();
        CONFIG = builder;
        for (ConfigEntryPoint entryPoint : entryPoints) {
            entryPoint.registerConfigEarly(builder);
            entryPoint.registerConfigLate(builder);
        }
        builder.resetAllOptionsFromBindings();
        return builder;
    }
}

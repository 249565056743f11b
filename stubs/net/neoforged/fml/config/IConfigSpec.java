// Stand-in for FML's IConfigSpec (not FML's code): what the config loader needs from a mod's config spec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    // Called by ConfigTracker (another package than ModConfigSpec), hence public.
    /** Replaces missing or invalid values with defaults and writes the spec's comments. */
    void correct(CommentedConfig config);

    /** Hands the spec its loaded config, or null once unloaded. */
    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}

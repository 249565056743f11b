// Stand-in for FML's ModConfigs (not FML's code): every registered ModConfig, in registration order.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.List;

public final class ModConfigs {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private ModConfigs() {
    }

    public static synchronized List<ModConfig> getModConfigs(String modId) {
        return CONFIGS.stream().filter(c -> c.getModId().equals(modId)).toList();
    }

    static synchronized void add(ModConfig config) {
        CONFIGS.add(config);
    }

    static synchronized List<ModConfig> all() {
        return List.copyOf(CONFIGS);
    }
}

// Stand-in for NeoForge's generic config screen (not NeoForge's code; nothing is drawn): it edits the
// mod's registered configs.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }

    public List<ModConfig> configs() {
        return ModConfigs.getModConfigs(mod.getModId());
    }

    public Screen getParent() {
        return parent;
    }
}

// Stand-in for FML's ConfigTracker (not FML's code): loads, corrects and saves mod configs as TOML files.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    private ConfigTracker() {
    }

    public static void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig mc : ModConfigs.all()) {
            if (mc.getType() != type) {
                continue;
            }
            Path file = configDir.resolve(mc.getFileName());
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
            if (Files.exists(file)) {
                config.load();
            }
            // Correction and a save run on every load here, valid or not; NeoForge corrects and
            // rewrites only a file its spec finds incorrect.
            mc.getSpec().correct(config);
            config.save();
            mc.setLoadedConfig(new LoadedConfig(config));
            mc.getContainer().getEventBus().post(new ModConfigEvent.Loading(mc));
        }
    }

    public static void unloadConfigs(ModConfig.Type type) {
        for (ModConfig mc : ModConfigs.all()) {
            if (mc.getType() == type && mc.getLoadedConfig() != null) {
                mc.getContainer().getEventBus().post(new ModConfigEvent.Unloading(mc));
                mc.setLoadedConfig(null);
            }
        }
    }

    private record LoadedConfig(CommentedFileConfig config) implements IConfigSpec.ILoadedConfig {
        @Override
        public void save() {
            config.save();
        }
    }
}

// Stand-in for FML's ModConfig (not FML's code): one registered config file of a mod.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private volatile IConfigSpec.ILoadedConfig loadedConfig;

    /** Registers itself in ModConfigs, so the registry's write side can stay package-private. */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
        ModConfigs.add(this);
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec.ILoadedConfig getLoadedConfig() {
        return loadedConfig;
    }

    public ModContainer getContainer() {
        return container;
    }

    void setLoadedConfig(IConfigSpec.ILoadedConfig config) {
        loadedConfig = config;
        spec.acceptConfig(config);
    }
}

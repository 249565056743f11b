// Stand-in for FML's LoadingModList (not NeoForge's code): the mod files the loader found.
package net.neoforged.fml.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    /**
     * Starts empty, and only code that adds to it fills it; in NeoForge the loader fills it with
     * every mod file it found.
     */
    private final List<ModFileInfo> modFiles = new CopyOnWriteArrayList<>();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public ModFileInfo getModFileById(String modId) {
        return modFiles.stream().filter(f -> f.modId().equals(modId)).findFirst().orElse(null);
    }
}

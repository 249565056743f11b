// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.minecraft.resources.ResourceLocation;

public class ConfigBuilder {
    private final List<OptionPageBuilder> pages = new ArrayList<>();

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public OptionBuilder<Boolean> createBooleanOption(ResourceLocation id) {
        return new OptionBuilder<>(id, Boolean.class);
    }

    public OptionBuilder<Integer> createIntegerOption(ResourceLocation id) {
        return new OptionBuilder<>(id, Integer.class);
    }

    public <E extends Enum<E>> OptionBuilder<E> createEnumOption(ResourceLocation id, Class<E> type) {
        return new OptionBuilder<>(id, type);
    }

    public ModOptionsBuilder registerOwnModOptions() {
        return new ModOptionsBuilder(pages);
    }

    public OptionBuilder<?> getOption(ResourceLocation id) {
        for (OptionBuilder<?> option : allOptions()) {
            if (option.getId().equals(id)) return option;
        }
        return null;
    }

    /** What the options screen does on opening: drop pending changes, reread every binding. */
    public void resetAllOptionsFromBindings() {
        for (OptionBuilder<?> option : allOptions()) option.resetFromBinding();
    }

    /** The screen's Apply: write changed values, run each distinct storage handler once, clear. */
    public void applyChanges() {
        List<OptionBuilder<?>> changed = new ArrayList<>();
        Set<StorageEventHandler> handlers = new LinkedHashSet<>();
        for (OptionBuilder<?> option : allOptions()) {
            if (!option.isChanged()) continue;
            changed.add(option);
            option.writePending();
            if (option.getStorageHandler() != null) handlers.add(option.getStorageHandler());
        }
        // Handlers run after every setter, so each sees all the new values at once.
        for (StorageEventHandler handler : handlers) handler.afterSave();
        for (OptionBuilder<?> option : changed) option.clearPending();
    }

    private List<OptionBuilder<?>> allOptions() {
        List<OptionBuilder<?>> all = new ArrayList<>();
        for (OptionPageBuilder page : pages) {
            for (OptionGroupBuilder group : page.getGroups()) all.addAll(group.getOptions());
        }
        return all;
    }
}

// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

public class OptionGroupBuilder {
    private final List<OptionBuilder<?>> options = new ArrayList<>();
    private Component name;

    public OptionGroupBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionGroupBuilder addOption(OptionBuilder<?> option) {
        options.add(option);
        return this;
    }

    public Component getName() {
        return name;
    }

    public List<OptionBuilder<?>> getOptions() {
        return Collections.unmodifiableList(options);
    }
}

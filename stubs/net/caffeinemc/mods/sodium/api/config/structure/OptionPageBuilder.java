// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

public class OptionPageBuilder {
    private final List<OptionGroupBuilder> groups = new ArrayList<>();
    private Component name;

    public OptionPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) {
        groups.add(group);
        return this;
    }

    public Component getName() {
        return name;
    }

    public List<OptionGroupBuilder> getGroups() {
        return Collections.unmodifiableList(groups);
    }
}

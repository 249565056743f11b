// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.List;

public class ModOptionsBuilder {
    private final List<OptionPageBuilder> pages;

    // Pages go straight into the owning ConfigBuilder's list.
    ModOptionsBuilder(List<OptionPageBuilder> pages) {
        this.pages = pages;
    }

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }
}

// Stand-in for Sodium's config API (not Sodium's code): only what this mod calls, plus the options screen's load and apply steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Sodium's builder only describes an option, but this one also holds its screen state. setValue
 * stages a pending value after the type and range checks, getValue shows that value, and
 * ConfigBuilder later writes it through the setter and commits it.
 */
public class OptionBuilder<V> {
    private final ResourceLocation id;
    private final Class<V> type; // Boolean, Integer or the enum class: checked in setValue
    private Component name;
    private StorageEventHandler storageHandler;
    private Consumer<V> setter;
    private Supplier<V> getter;
    private Integer min, max, step; // null until setRange
    private Function<V, Component> valueFormatter;
    private Function<V, Component> elementNameProvider;
    private V value;
    private V pendingValue;
    private boolean changed;

    OptionBuilder(ResourceLocation id, Class<V> type) {
        this.id = id;
        this.type = type;
    }

    public OptionBuilder<V> setName(Component name) {
        this.name = name;
        return this;
    }

    // Tooltip, impact and default value only matter to the screen's drawing and reset button.
    public OptionBuilder<V> setTooltip(Component tooltip) {
        return this;
    }

    public OptionBuilder<V> setImpact(OptionImpact impact) {
        return this;
    }

    public OptionBuilder<V> setStorageHandler(StorageEventHandler handler) {
        this.storageHandler = handler;
        return this;
    }

    public OptionBuilder<V> setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return this;
    }

    public OptionBuilder<V> setDefaultValue(V value) {
        return this;
    }

    public OptionBuilder<V> setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public OptionBuilder<V> setValueFormatter(Function<V, Component> formatter) {
        this.valueFormatter = formatter;
        return this;
    }

    public OptionBuilder<V> setElementNameProvider(Function<V, Component> provider) {
        this.elementNameProvider = provider;
        return this;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public V getValue() {
        return changed ? pendingValue : value;
    }

    public void setValue(V value) {
        // Generics are erased, so a raw caller could pass anything: check the real type here.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(id + ": " + value + " is not a " + type.getSimpleName());
        }
        if (value instanceof Integer i && min != null
                && (i < min || i > max || (i - min) % step != 0)) {
            throw new IllegalArgumentException(id + ": " + i + " is not in " + min + ".." + max + " step " + step);
        }
        pendingValue = value;
        changed = true;
    }

    public Component formatValue() {
        V v = getValue();
        if (valueFormatter != null) return valueFormatter.apply(v);
        if (elementNameProvider != null) return elementNameProvider.apply(v);
        return Component.literal(String.valueOf(v));
    }

    // Screen steps, driven by ConfigBuilder.

    void resetFromBinding() {
        changed = false;
        pendingValue = null;
        value = getter.get();
    }

    boolean isChanged() {
        return changed;
    }

    StorageEventHandler getStorageHandler() {
        return storageHandler;
    }

    void writePending() {
        setter.accept(pendingValue);
    }

    void clearPending() {
        value = pendingValue;
        changed = false;
        pendingValue = null;
    }
}

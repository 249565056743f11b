// Stand-in for NeoForge's ModConfigSpec (not NeoForge's code): values live in a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
    private volatile ILoadedConfig loaded;

    private ModConfigSpec() {
    }

    @Override
    public void correct(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(config.get(value.path))) {
                // Any invalid value, an out-of-range number included, falls back to the default
                // here; NeoForge clamps an out-of-range number to the nearest bound instead.
                config.set(value.path, value.defaultValue);
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        // After the values, so every section exists as a table to hold its comment.
        sectionComments.forEach(config::setComment);
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        loaded = config;
    }

    private CommentedConfig loadedConfig(String action) {
        ILoadedConfig current = loaded;
        if (current == null) {
            throw new IllegalStateException("Cannot " + action + " config value before config is loaded");
        }
        return current.config();
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            // A dotted name stays one section here; NeoForge splits it on dots, as fullPath does
            // for a value's path.
            section.add(name);
            String c = takeComment();
            if (c != null) {
                spec.sectionComments.put(List.copyOf(section), c);
            }
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(spec, fullPath(path), defaultValue, takeComment()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(spec, fullPath(path), defaultValue, takeComment(), type::isInstance, null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(spec, fullPath(path), defaultValue, takeComment(), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(spec, fullPath(path), defaultValue, takeComment(), min, max));
        }

        // newElementSupplier only serves NeoForge's config screen, which does not exist here.
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(spec, fullPath(path), defaultValue, takeComment(), valid, null));
        }

        public ModConfigSpec build() {
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(section);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        // Turns a stored number into the value's type; null means the stored value is used as is.
        private final Function<Number, T> fromNumber;

        ConfigValue(ModConfigSpec spec, List<String> path, T defaultValue, String comment,
                Predicate<Object> validator, Function<Number, T> fromNumber) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.fromNumber = fromNumber;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Reads the loaded config on every call; NeoForge's ConfigValue caches the value until
            // the config is reloaded.
            Object raw = spec.loadedConfig("get").get(path);
            if (raw == null) {
                return defaultValue;
            }
            return fromNumber != null ? fromNumber.apply((Number) raw) : (T) raw;
        }

        public void set(T value) {
            spec.loadedConfig("set").set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path, boolean defaultValue, String comment) {
            super(spec, path, defaultValue, comment, Boolean.class::isInstance, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        // TOML integers may be read back as Long; a fractional number is the wrong type.
        IntValue(ModConfigSpec spec, List<String> path, int defaultValue, String comment, int min, int max) {
            super(spec, path, defaultValue, comment,
                    o -> (o instanceof Integer || o instanceof Long)
                            && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max,
                    Number::intValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        // A whole number in the file (read as Integer or Long) is accepted for a double.
        DoubleValue(ModConfigSpec spec, List<String> path, double defaultValue, String comment, double min, double max) {
            super(spec, path, defaultValue, comment,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    Number::doubleValue);
        }
    }
}

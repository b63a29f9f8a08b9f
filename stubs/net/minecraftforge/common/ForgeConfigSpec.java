// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec, for building and running the addon outside the game.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A TOML config: its sections, keys, comments, defaults and allowed values. Values read their
 * defaults until the spec is registered (ModLoadingContext#registerConfig), which loads its file.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : this.values) v.spec = this;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /**
     * Reads the file into the values, correcting missing or invalid entries (a number outside its
     * range is clamped into it, anything else invalid falls back to the default); a missing file,
     * or one that needed corrections, is (re)written with every key and comment.
     */
    public synchronized void load(Path path) {
        boolean dirty = !Files.exists(path);
        Set<String> known = new HashSet<>();
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build()) {
            if (!dirty) cfg.load();
            for (ConfigValue<?> v : values) {
                Object raw = rawAt(cfg, v.path);
                if (!v.accept(raw)) dirty = true;
                known.add(String.join(".", v.path));
            }
            // Keys the spec does not know are dropped from the file.
            if (!known.containsAll(leafKeys(cfg.valueMap(), ""))) dirty = true;
        } catch (RuntimeException e) {
            throw new IllegalStateException("Failed to load config file " + path, e);
        }
        file = path;
        if (dirty) write(path);
    }

    private static Object rawAt(CommentedFileConfig cfg, List<String> path) {
        try {
            return cfg.get(path);
        } catch (RuntimeException e) { // a section name used as a plain key
            return null;
        }
    }

    private static Set<String> leafKeys(java.util.Map<String, Object> map, String prefix) {
        Set<String> keys = new HashSet<>();
        for (var e : map.entrySet()) {
            if (e.getValue() instanceof com.electronwill.nightconfig.core.Config sub) {
                keys.addAll(leafKeys(sub.valueMap(), prefix + e.getKey() + "."));
            } else {
                keys.add(prefix + e.getKey());
            }
        }
        return keys;
    }

    /** Writes the current values back to the registered file, with comments; a no-op before registration. */
    public synchronized void save() {
        if (file != null) write(file);
    }

    private void write(Path path) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            for (ConfigValue<?> v : values) {
                cfg.set(v.path, v.fileValue());
                cfg.setComment(v.path, v.fileComment());
            }
            cfg.save();
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private String[] comment = new String[0];

        /** Opens a section (dotted names open nested ones) until the matching {@link #pop()}. */
        public Builder push(String name) {
            currentPath.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Comment lines for the next defined value. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), comment, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), comment, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(path(key), comment, defaultValue));
        }

        /** A list whose every element must pass {@code elementValidator}, else the whole list resets to the default. */
        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue,
                                                              Predicate<Object> elementValidator) {
            Predicate<Object> listValidator = raw -> raw instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(path(key), comment, defaultValue, listValidator));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("push() without a matching pop(): " + currentPath);
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(key.split("\\.")));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!paths.add(value.getPath())) throw new IllegalArgumentException("Config key defined twice: " + value.getPath());
            values.add(value);
            comment = new String[0];
            return value;
        }
    }

    /** One config entry; {@link #get()} is the default until a file is loaded (or a value set). */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final List<String> comment;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;
        private volatile T value;
        private volatile boolean hasValue;

        ConfigValue(List<String> path, String[] comment, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.comment = List.of(comment);
            this.defaultValue = Objects.requireNonNull(defaultValue, "default");
            this.validator = validator;
        }

        public T get() {
            return hasValue ? value : defaultValue;
        }

        public void set(T newValue) {
            value = newValue;
            hasValue = true;
        }

        /** Saves the whole spec this value belongs to. */
        public void save() {
            if (spec != null) spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** Takes a value read from the file; returns false if it had to be corrected. */
        private boolean accept(Object raw) {
            T parsed = raw == null ? null : parse(raw);
            set(parsed == null ? defaultValue : parsed);
            return parsed != null && Objects.equals(toFile(parsed), raw);
        }

        /** The typed value for a raw file value, corrected where possible; null if unusable. */
        @SuppressWarnings("unchecked")
        T parse(Object raw) {
            return validator.test(raw) ? (T) List.copyOf((List<?>) raw) : null;
        }

        Object toFile(T v) {
            return v;
        }

        /** Extra comment line describing the allowed values, or null. */
        String allowed() {
            return null;
        }

        private Object fileValue() {
            return toFile(get());
        }

        private String fileComment() {
            List<String> lines = new ArrayList<>(comment);
            String extra = allowed();
            if (extra != null) lines.add(extra);
            return lines.isEmpty() ? null : String.join("\n", lines);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String[] comment, boolean defaultValue) {
            super(path, comment, defaultValue, null);
        }

        @Override
        Boolean parse(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, null);
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range for " + path + ": " + defaultValue + " in " + min + " ~ " + max);
            }
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return null;
            long v = ((Number) raw).longValue();
            return (int) Math.max(min, Math.min(max, v));
        }

        @Override
        String allowed() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, String[] comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, null);
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range for " + path + ": " + defaultValue + " in " + min + " ~ " + max);
            }
            this.min = min;
            this.max = max;
        }

        @Override
        Double parse(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) return null;
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        @Override
        String allowed() {
            return "Range: " + min + " ~ " + max;
        }
    }

    /** Stored in the file by constant name (read back case-insensitively). */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, String[] comment, E defaultValue) {
            super(path, comment, defaultValue, null);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        E parse(Object raw) {
            if (!(raw instanceof String s)) return null;
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(s.trim())) return e;
            }
            return null;
        }

        @Override
        Object toFile(E v) {
            return v.name();
        }

        @Override
        String allowed() {
            return "Allowed Values: " + Arrays.stream(type.getEnumConstants()).map(Enum::name)
                    .collect(Collectors.joining(", "));
        }
    }
}

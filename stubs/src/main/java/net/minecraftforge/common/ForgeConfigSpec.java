// Stand-in for Forge's ForgeConfigSpec: a builder-made tree of typed config values with validation specs,
// bound to a night-config TOML file that it corrects against the specs, reads and writes.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final UnmodifiableConfig values;
    private final UnmodifiableConfig spec;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(Config values, Config spec, Map<List<String>, String> sectionComments) {
        this.values = values.unmodifiable();
        this.spec = spec.unmodifiable();
        this.sectionComments = sectionComments;
    }

    public UnmodifiableConfig getValues() {
        return values;
    }

    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /** Corrects the given (loaded) config against this spec, sets the comments and binds this spec to it. */
    public void setConfig(CommentedConfig config) {
        // A null config throws here; Forge's setConfig accepts null and unbinds the spec.
        Objects.requireNonNull(config, "config");
        String where = config instanceof FileConfig file ? " in " + file.getNioPath() : "";
        boolean fresh = config.isEmpty();
        if (fresh) {
            LOGGER.info("Filling empty config{} with defaults", where);
        }
        // The corrected config is not written back here, and comments are set on every load; Forge
        // corrects only when the config fails its check and then saves a file config.
        correct(spec, config, new ArrayList<>(), fresh ? null : where);
        this.config = config;
    }

    public void save() {
        CommentedConfig current = config;
        if (current == null) {
            throw new IllegalStateException("Cannot save config value before config is loaded");
        }
        if (current instanceof FileConfig file) {
            file.save();
        }
    }

    // where: file description for log lines, or null when filling a new file without logging
    private void correct(UnmodifiableConfig specLevel, CommentedConfig fileLevel, List<String> parent, String where) {
        for (Map.Entry<String, Object> entry : specLevel.valueMap().entrySet()) {
            List<String> key = List.of(entry.getKey());
            List<String> path = new ArrayList<>(parent);
            path.add(entry.getKey());
            Object raw = fileLevel.getRaw(key);
            if (entry.getValue() instanceof UnmodifiableConfig subSpec) {
                if (!(raw instanceof CommentedConfig)) {
                    if (raw != null && where != null) {
                        LOGGER.warn("Config section {}{} was not a table, replaced it", String.join(".", path), where);
                    }
                    raw = fileLevel.createSubConfig();
                    fileLevel.set(key, raw);
                }
                String comment = sectionComments.get(path);
                if (comment != null) {
                    fileLevel.setComment(key, comment);
                }
                correct(subSpec, (CommentedConfig) raw, path, where);
            } else {
                ValueSpec valueSpec = (ValueSpec) entry.getValue();
                // Any failing value, including an out-of-range number or a list with one bad
                // element, is replaced by the default; Forge instead clamps a number to the nearer
                // bound (150 in 1 ~ 100 becomes 100) and drops only the bad list elements.
                if (!valueSpec.test(raw)) {
                    Object fixed = copyOf(valueSpec.getDefault());
                    if (where != null) {
                        LOGGER.warn("Config key {}{} was {}, set to default {}", String.join(".", path), where,
                                raw == null ? "missing" : "invalid (" + raw + ")", fixed);
                    }
                    fileLevel.set(key, fixed);
                }
                if (valueSpec.getComment() != null) {
                    fileLevel.setComment(key, valueSpec.getComment());
                }
            }
        }
    }

    private static Object copyOf(Object value) {
        return value instanceof List<?> list ? new ArrayList<>(list) : value;
    }

    /**
     * Nothing is cached: every get reads the bound config, whereas Forge caches a value on first
     * get until the config reloads.
     */
    private static Object rawValue(ConfigValue<?> value) {
        ForgeConfigSpec owner = value.spec;
        CommentedConfig current = owner == null ? null : owner.config;
        if (current == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded");
        }
        Object raw = current.getRaw(value.path);
        return raw == null ? value.defaultValue : raw;
    }

    private static Config newTree() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> definedValues = new ArrayList<>();
        private final List<ValueSpec> definedSpecs = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private String pendingComment;

        public Builder() {
        }

        public Builder comment(String... lines) {
            pendingComment = lines.length == 0 ? null : String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.addAll(StringUtils.split(name, '.'));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more sections than were pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue), defaultValue, type::isInstance, null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Objects.requireNonNull(validator, "validator");
            return add(new ConfigValue<>(fullPath(path), defaultValue), defaultValue, validator, null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue), defaultValue, Boolean.class::isInstance, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range " + min + " ~ " + max + " for default " + defaultValue);
            }
            // Long, Short and Byte values in range pass too; Forge's integer range accepts only
            // Integer.
            Predicate<Object> inRange = value -> {
                if (!(value instanceof Integer || value instanceof Long || value instanceof Short
                        || value instanceof Byte)) {
                    return false;
                }
                long number = ((Number) value).longValue();
                return number >= min && number <= max;
            };
            return add(new IntValue(fullPath(path), defaultValue), defaultValue, inRange, "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Objects.requireNonNull(elementValidator, "elementValidator");
            Predicate<Object> listValidator = value -> value instanceof List<?> list
                    && list.stream().allMatch(element -> element != null && elementValidator.test(element));
            return add(new ConfigValue<>(fullPath(path), defaultValue), defaultValue, listValidator, null);
        }

        public ForgeConfigSpec build() {
            if (pendingComment != null) {
                throw new IllegalStateException("Comment was given but no value or section followed it");
            }
            Config valueTree = newTree();
            Config specTree = newTree();
            for (int i = 0; i < definedValues.size(); i++) {
                ConfigValue<?> value = definedValues.get(i);
                ensureSections(valueTree, value.path);
                ensureSections(specTree, value.path);
                valueTree.set(value.path, value);
                specTree.set(value.path, definedSpecs.get(i));
            }
            ForgeConfigSpec result = new ForgeConfigSpec(valueTree, specTree, Map.copyOf(sectionComments));
            for (ConfigValue<?> value : definedValues) {
                value.spec = result;
            }
            return result;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(StringUtils.split(path, '.'));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value, Object defaultValue, Predicate<Object> test, String extra) {
            for (ConfigValue<?> existing : definedValues) {
                if (existing.path.equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", value.getPath()));
                }
            }
            String comment = pendingComment;
            if (extra != null) {
                comment = comment == null ? extra : comment + "\n" + extra;
            }
            pendingComment = null;
            definedValues.add(value);
            definedSpecs.add(new ValueSpec(defaultValue, test, comment));
            return value;
        }

        private static void ensureSections(Config tree, List<String> path) {
            Config level = tree;
            for (String name : path.subList(0, path.size() - 1)) {
                Object child = level.getRaw(List.of(name));
                if (child == null) {
                    child = level.createSubConfig();
                    level.set(List.of(name), child);
                } else if (!(child instanceof Config)) {
                    throw new IllegalArgumentException("Section " + name + " clashes with a value in " + path);
                }
                level = (Config) child;
            }
            if (level.getRaw(List.of(path.get(path.size() - 1))) instanceof Config) {
                throw new IllegalArgumentException("Value clashes with a section: " + String.join(".", path));
            }
        }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final Predicate<Object> validator;
        private final String comment;

        private ValueSpec(Object defaultValue, Predicate<Object> validator, String comment) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public boolean test(Object value) {
            return value != null && validator.test(value);
        }

        public Object getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;

        private ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            return (T) rawValue(this);
        }

        public void set(T value) {
            CommentedConfig current = spec == null ? null : spec.config;
            if (current == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded");
            }
            current.set(path, value);
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, Boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public Boolean get() {
            Object raw = rawValue(this);
            return raw instanceof Boolean flag ? flag : getDefault();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(List<String> path, Integer defaultValue) {
            super(path, defaultValue);
        }

        @Override
        public Integer get() {
            Object raw = rawValue(this);
            return raw instanceof Number number ? Integer.valueOf(number.intValue()) : getDefault();
        }
    }
}

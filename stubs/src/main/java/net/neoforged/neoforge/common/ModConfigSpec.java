// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A config's values: each starts at its default and holds what set() gives it. Once registered with
 * its file, the values saved there are read back, and save() writes them all there, as TOML: a
 * [section] header before the keys of each section.
 */
public class ModConfigSpec implements IConfigSpec {
    /** The values by their dotted path (sections, then the key), in the order they were defined. */
    private final Map<String, ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Ties the spec to its file (ModContainer.registerConfig) and reads the values saved there, if any. */
    public void setFile(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            String section = "";
            for (String line : Files.readAllLines(file)) {
                line = line.trim();
                if (line.startsWith("[")) {
                    section = line.substring(1, line.length() - 1) + ".";
                } else if (line.contains("=")) {
                    ConfigValue<?> value = values.get(section + line.substring(0, line.indexOf('=')).trim());
                    if (value != null) value.read(line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the values to the config's file; nothing while it has none. */
    public void save() {
        if (file == null) return;
        StringBuilder toml = new StringBuilder();
        String section = null;
        for (Map.Entry<String, ConfigValue<?>> entry : values.entrySet()) {
            String path = entry.getKey();
            String entrySection = path.contains(".") ? path.substring(0, path.lastIndexOf('.')) : "";
            if (!entrySection.equals(section)) {
                section = entrySection;
                if (!section.isEmpty()) toml.append(toml.isEmpty() ? "" : "\n").append('[').append(section).append("]\n");
            }
            toml.append(path.substring(path.lastIndexOf('.') + 1)).append(" = ").append(write(entry.getValue().get())).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String write(Object value) {
        if (value instanceof String text) return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        if (value instanceof List<?> list) {
            List<String> items = new ArrayList<>();
            for (Object item : list) items.add(write(item));
            return "[" + String.join(", ", items) + "]";
        }
        return String.valueOf(value);
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> sections = new ArrayList<>();

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> path = new ArrayList<>(sections);
            path.add(name);
            values.put(String.join(".", path), value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Takes the value as the file writes it, in the type of the default; values of other types stay as they are. */
        @SuppressWarnings("unchecked")
        void read(String text) {
            Object parsed;
            if (value instanceof Integer) parsed = Integer.valueOf(text);
            else if (value instanceof Double) parsed = Double.valueOf(text);
            else if (value instanceof Boolean) parsed = Boolean.valueOf(text);
            else if (value instanceof String && text.startsWith("\"")) parsed = unquote(text);
            else if (value instanceof List && text.startsWith("[")) parsed = readStrings(text);
            else return;
            this.value = (T) parsed;
        }
    }

    /** The quoted strings of a list as save() writes it, e.g. ["a", "b"]. */
    private static List<String> readStrings(String text) {
        List<String> strings = new ArrayList<>();
        Matcher m = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"").matcher(text);
        while (m.find()) strings.add(unquote(m.group()));
        return strings;
    }

    /** A quoted string's text, with its escapes (\\, \" and \n) undone. */
    private static String unquote(String quoted) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 2 < quoted.length()) {
                c = quoted.charAt(++i);
                if (c == 'n') c = '\n';
            }
            text.append(c);
        }
        return text.toString();
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) {
            super(defaultValue);
        }
    }
}

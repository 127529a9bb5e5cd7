// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Translations by key: English, from every assets/&lt;namespace&gt;/lang/en_us.json on the class path (a JSON
 * object of key to text), read once. A key without a text shows as itself.
 */
public abstract class Language {
    private static final Language INSTANCE = new Language() {
        private final Map<String, String> texts = load();

        @Override
        public String getOrDefault(String key, String fallback) {
            return texts.getOrDefault(key, fallback);
        }

        @Override
        public boolean has(String key) {
            return texts.containsKey(key);
        }
    };

    public static Language getInstance() {
        return INSTANCE;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> texts = new HashMap<>();
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                URI uri = assets.toURI();
                if (!uri.getScheme().equals("jar")) {
                    read(Path.of(uri), texts);
                    continue;
                }
                try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                    read(jar.getPath("assets"), texts);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private static void read(Path assets, Map<String, String> texts) throws IOException {
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (!Files.isRegularFile(file)) continue;
                try (Reader reader = Files.newBufferedReader(file)) {
                    for (Map.Entry<String, JsonElement> text : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // Each text is kept exactly as written in the file, unlike Minecraft,
                        // which rewrites unsupported format codes such as %d to %s while loading.
                        texts.put(text.getKey(), text.getValue().getAsString());
                    }
                }
            }
        }
    }
}

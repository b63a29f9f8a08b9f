// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language (SRG names), for building and running the addon outside the game.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** The en_us translations of the namespaces loaded from the classpath. */
public class Language {
    private static final String DEFAULT_NAMESPACE = "tacz_x_guns_lights_addon";
    private static final Language INSTANCE = new Language();
    private static boolean loadAttempted;

    private final Map<String, String> entries = new ConcurrentHashMap<>();

    private Language() {}

    /** getInstance; loads the addon's own namespace the first time if the host loaded nothing. */
    public static synchronized Language m_128107_() {
        if (!loadAttempted) {
            loadFromClasspath(DEFAULT_NAMESPACE);
        }
        return INSTANCE;
    }

    /**
     * Host: reads /assets/&lt;ns&gt;/lang/en_us.json for each namespace into the instance (later
     * entries replace earlier ones). A missing file is skipped; returns how many files were read.
     */
    public static synchronized int loadFromClasspath(String... namespaces) {
        loadAttempted = true;
        int read = 0;
        for (String ns : namespaces) {
            String path = "/assets/" + ns + "/lang/en_us.json";
            try (InputStream in = Language.class.getResourceAsStream(path)) {
                if (in == null) continue;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e
                            : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        INSTANCE.entries.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                read++;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + path, e);
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                throw new IllegalStateException("Malformed language file " + path, e);
            }
        }
        return read;
    }

    /** has */
    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }

    /** The translation of key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}

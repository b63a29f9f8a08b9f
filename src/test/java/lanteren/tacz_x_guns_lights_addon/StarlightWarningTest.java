/*
 * Marks Starlight as loaded, starts the mod with System.err captured, and checks three things in
 * the log. The warning appears at WARN level in its translated text, not as the raw translation
 * key, and client setup still completes.
 */
package lanteren.tacz_x_guns_lights_addon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import example.GameHost;

import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With Starlight loaded, client setup logs the translated warning and loading goes on. */
class StarlightWarningTest {

    @TempDir
    static Path config;

    @Test
    void starlightLogsTheTranslatedWarning() throws Exception {
        // Must happen before GameHost.start, because the check runs during client setup.
        ModList.get().addLoadedMod("starlight");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // UTF-8 on both the stream and the read below, so the translated text compares byte for
        // byte.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            GameHost.start(config);
        } finally {
            System.setErr(old);
        }
        String log = err.toString(StandardCharsets.UTF_8);
        assertTrue(log.contains("WARN") && log.contains("Starlight is loaded"), log);
        // Seeing the raw key would mean the message was logged without translation.
        assertFalse(log.contains("message.tacz_x_guns_lights_addon.starlight_incompatible"));
        assertTrue(log.contains("client setup complete"));
    }
}

/*
 * Writes a partial config file by hand, starts the mod on it and checks that the hand-edited
 * values are read. Then opens the settings screen, draws it, presses Done and checks that the
 * saved file still carries every hand-edited value, including ones the screen never touched.
 */
package lanteren.tacz_x_guns_lights_addon.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.GameExample;
import example.GameHost;
import lanteren.tacz_x_guns_lights_addon.Config;

/** A config file a player edited by hand before the game started (this JVM starts the mod once). */
class ConfigFileTest {
    @TempDir Path dir;

    @Test
    void aStartReadsHandEditedValuesAndTheScreenKeepsThem() throws Exception {
        // Only some keys are written; the rest are left for the start to fill in.
        Path file = Files.writeString(dir.resolve("tacz_x_guns_lights_addon-client.toml"), """
                [muzzle_flash]
                radiusBlocks = 9
                silencedLight = "NORMAL"
                muzzleOffsetBlocks = 0.2
                [bullet_tracer]
                onlyTracerAmmo = true
                """);
        GameHost host = GameHost.start(dir);
        assertEquals(9, Config.MUZZLE_RADIUS.get());
        assertEquals(Config.SilencedLight.NORMAL, Config.SILENCED_LIGHT.get());
        assertEquals(0.2, Config.MUZZLE_OFFSET_BLOCKS.get());
        assertTrue(Config.BULLET_TRACER_ONLY_TRACER_AMMO.get());

        Screen screen = host.openConfigScreen(GameHost.modListScreen());
        // Opens the advanced settings so their rows are drawn as well.
        screen.m_6375_(213, 194, 0);
        List<String> drawn = new ArrayList<>();
        // Records each string instead of drawing it; super is not called.
        GuiGraphics graphics = new GuiGraphics(427, 240) {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
                drawn.add(text);
                return 0;
            }
        };
        // One frame at the top, then one after scrolling 11 steps down, so both the quality rows
        // and the advanced rows are captured.
        screen.m_88315_(graphics, -1, -1, 0f);
        screen.m_6050_(200, 100, -11);
        screen.m_88315_(graphics, -1, -1, 0f);
        // A hand edit away from every preset shows as CUSTOM, and the silenced setting shows as
        // NORMAL.
        assertTrue(drawn.containsAll(List.of("QUALITY: CUSTOM", "‹ CUSTOM ›", "‹ NORMAL ›", "9", "0.50")), drawn::toString);

        // Done saves the config; the lines checked below must come out as they went in.
        GameExample.pressDone(screen);
        String saved = Files.readString(file);
        for (String line : List.of("radiusBlocks = 9", "silencedLight = \"NORMAL\"", "onlyTracerAmmo = true",
                "muzzleOffsetBlocks = 0.2")) {
            assertTrue(saved.contains(line), line + " in\n" + saved);
        }
    }
}

/*
 * Exercises ModConfigScreen as the mod list opens it in the 427x240 window. Each test clicks fixed
 * coordinates and scrolls, then checks the strings drawn in one frame, the Config values, the
 * saved file or the screen that Done returns to. One host is started for the class. Each test
 * resets the config and opens a new screen over a new mod list screen. The last test checks the
 * file exactly as the first start wrote it, from a copy taken in start.
 */
package lanteren.tacz_x_guns_lights_addon.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.GameExample;
import example.GameHost;
import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.Config.Preset;
import lanteren.tacz_x_guns_lights_addon.Config.SilencedLight;
import lanteren.tacz_x_guns_lights_addon.Config.Strength;

/**
 * The settings screen as a player meets it behind the mod list's config button, in the 427x240
 * window; clicks at its rows (scrolled to the top: preset y 61, muzzle 118, trail 142, silencer 166,
 * advanced 194; footer y 218).
 */
class ConfigScreenTest {
    @TempDir static Path dir;
    static GameHost host;
    static String firstFile;
    Screen modList, screen;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(dir);
        // Read right after the start, before any test saves, so it holds the first-start contents.
        firstFile = Files.readString(file());
    }

    static Path file() {
        return dir.resolve("tacz_x_guns_lights_addon-client.toml");
    }

    @BeforeEach
    void open() {
        Config.resetToDefaults();
        // Set explicitly so the silencer and offset rows start from known values in every test.
        Config.SILENCED_LIGHT.set(SilencedLight.NONE);
        Config.MUZZLE_OFFSET_BLOCKS.set(1.6);
        modList = GameHost.modListScreen();
        screen = host.openConfigScreen(modList);
    }

    void click(double x, double y) {
        // Fails with the point when the screen does not take the click, so a row that moved shows
        // up at once.
        assertTrue(screen.m_6375_(x, y, 0), "nothing at " + x + "," + y);
    }

    /** The strings the screen draws in one frame. */
    List<String> drawn() {
        List<String> out = new ArrayList<>();
        screen.m_88315_(new GuiGraphics(427, 240) {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
                out.add(text);
                // super is called so the screen's own drawing still runs as in a real frame.
                return super.m_280056_(font, text, x, y, argb, shadow);
            }
        }, -1, -1, 0f);
        return out;
    }

    @Test
    void titleAndEveryRowShowTheirEnglishText() {
        click(213, 194);
        List<String> all = new ArrayList<>(drawn());
        // Thirty one-step scrolls carry every row through the band so each label is drawn at least
        // once.
        for (int i = 0; i < 30; i++) {
            screen.m_6050_(200, 100, -1);
            all.addAll(drawn());
        }
        for (String text : ("GUNS LIGHTS SETTINGS,QUALITY PRESET,QUALITY: MEDIUM,FINE TUNING,MUZZLE FLASH,"
                + "BULLET TRAIL,‹ MEDIUM ›,WITH SILENCER,‹ NO LIGHT ›,HIDE ADVANCED SETTINGS,FLASH RADIUS,"
                + "FLASH DURATION (TICKS),FLASH OFFSET,TRAIL RADIUS,HEAD BONUS,SPARK SPACING,SPARK LIFE (TICKS),"
                + "IMPACT BONUS,TRACER AMMO ONLY,GENERAL,SCALE BY GUN TYPE,PER-FRAME LIGHT,GLOBAL RADIUS,"
                + "ON,OFF,RESET,DONE").split(",")) {
            assertTrue(all.contains(text), text);
        }
        // The mod id in capitals would show an untranslated key.
        assertTrue(all.stream().noneMatch(s -> s.contains("TACZ_X_GUNS_LIGHTS_ADDON")), all::toString);
    }

    @Test
    void presetCyclesLowMediumHighWritingEveryValue() {
        // From MEDIUM each click moves on: HIGH, LOW, then back to MEDIUM.
        for (Preset p : new Preset[] {Preset.HIGH, Preset.LOW, Preset.MEDIUM}) {
            click(213, 61);
            assertEquals(p, Config.detectCurrentPreset());
            assertTrue(drawn().containsAll(List.of("QUALITY: " + p, "‹ " + p + " ›")));
        }
    }

    @Test
    void strengthsCycleOffLowMediumHighAndSilencedNoneTracerOnlyNormal() {
        // From MEDIUM the muzzle row and then the trail row each cycle HIGH, OFF, LOW, MEDIUM.
        for (int y : new int[] {118, 142}) {
            for (String s : new String[] {"HIGH", "OFF", "LOW", "MEDIUM"}) {
                click(213, y);
                assertEquals(Strength.valueOf(s), y == 118 ? Config.muzzleStrength() : Config.tracerStrength());
                assertTrue(drawn().contains("‹ " + s + " ›"), s);
            }
        }
        // Each entry is the enum name, then the label shown; from NONE the row goes TRACER_ONLY,
        // NORMAL, NONE.
        for (String s : new String[] {"TRACER_ONLY:TRAIL ONLY", "NORMAL:NORMAL", "NONE:NO LIGHT"}) {
            click(213, 166);
            assertEquals(s.split(":")[0], Config.SILENCED_LIGHT.get().name());
            assertTrue(drawn().contains("‹ " + s.split(":")[1] + " ›"), s);
        }
    }

    @Test
    void handEditShowsCustomAndTheNextPressGoesOnToMedium() {
        click(213, 61);
        // HIGH then the muzzle row once turns the flash OFF, which no preset matches.
        click(213, 118);
        assertFalse(Config.MUZZLE_FLASH_ENABLED.get());
        assertTrue(drawn().contains("QUALITY: CUSTOM"));
        // From CUSTOM the preset row goes on to MEDIUM, which turns the flash back on.
        click(213, 61);
        assertEquals(Preset.MEDIUM, Config.detectCurrentPreset(), "not HIGH.next(), and the flash is back on");
        assertTrue(drawn().contains("QUALITY: MEDIUM"));
    }

    @Test
    void advancedShowsAndHidesRowsAndASwitchedOffGroupGoesInactive() {
        // MEDIUM to HIGH to OFF leaves the HIGH radius of 15 in place with the flash off.
        click(213, 118);
        click(213, 118);
        click(213, 194);
        screen.m_6050_(200, 100, -11);
        assertTrue(drawn().containsAll(List.of("FLASH RADIUS", "TRAIL RADIUS")));
        // The inactive row refuses the click and the radius stays 15.
        assertFalse(screen.m_6375_(219, 91, 0), "flash radius row is off with the flash");
        assertEquals(15, Config.MUZZLE_RADIUS.get());
        // The trail radius row is still active, and the same x writes 8.
        click(219, 190);
        assertEquals(8, Config.BULLET_TRACER_RADIUS.get());

        // After the scroll the advanced toggle sits at y 40; closing it leaves fewer rows, and the
        // scroll is clamped so the top rows show again.
        click(213, 40);
        List<String> closed = drawn();
        assertFalse(closed.contains("FLASH RADIUS"));
        assertTrue(closed.containsAll(List.of("SHOW ADVANCED SETTINGS", "FINE TUNING")), "scroll clamped to the shorter list");
    }

    @Test
    void slidersWriteTheValueUnderTheKnobInTheirSteps() {
        click(213, 194);
        screen.m_6050_(200, 100, -11);
        // x 219 on the flash radius slider writes 8.
        click(219, 91);
        assertEquals(8, Config.MUZZLE_RADIUS.get());
        // Moves the knob 81 px to x 300 and releases it; the value under the knob, 11, is written.
        assertTrue(screen.m_7979_(300, 91, 0, 81, 0));
        screen.m_6348_(300, 91, 0);
        assertEquals(11, Config.MUZZLE_RADIUS.get());
        // On the offset slider x 149.4 lands on 1.50, and x 392 below hits the top of the range.
        click(149.4, 139);
        assertEquals(1.5, Config.MUZZLE_OFFSET_BLOCKS.get());
        assertTrue(drawn().containsAll(List.of("11", "1.50")));
        click(392, 139);
        assertEquals(4.0, Config.MUZZLE_OFFSET_BLOCKS.get(), "the top of the config's 0..4 range");

        // A scroll of 100 steps is clamped to the bottom, where the global radius row sits at y
        // 182.
        screen.m_6050_(200, 100, -100);
        click(187.8, 182);
        // The scale is written in its steps and shown as a percentage.
        assertEquals(0.45, Config.GLOBAL_RADIUS_SCALE.get());
        assertTrue(drawn().contains("45%"));
        screen.m_6050_(200, 100, 100);
        // After these edits the preset line reads CUSTOM.
        assertTrue(drawn().contains("QUALITY: CUSTOM"));
    }

    @Test
    void wheelScrollsTheRowsInsideTheBandAndNoFurther() {
        click(213, 194);
        List<String> top = drawn();
        // A wheel over the footer or the title is not taken and scrolls nothing, which the equal
        // drawing below confirms.
        assertFalse(screen.m_6050_(213, 218, -5), "footer");
        assertFalse(screen.m_6050_(213, 15, -5), "title");
        assertEquals(top, drawn());
        assertTrue(screen.m_6050_(200, 100, -100));
        List<String> bottom = drawn();
        assertTrue(bottom.contains("GLOBAL RADIUS"));
        assertFalse(bottom.contains("QUALITY PRESET"));
        // Scrolling back up by as much returns exactly to the first drawing.
        screen.m_6050_(200, 100, 100);
        assertEquals(top, drawn());
    }

    @Test
    void resetReturnsThePresetValuesToMedium() {
        click(213, 61);
        click(213, 142);
        // The reset button in the footer at x 121.
        click(121, 218);
        assertEquals(Preset.MEDIUM, Config.detectCurrentPreset());
        assertTrue(drawn().containsAll(List.of("QUALITY: MEDIUM", "‹ MEDIUM ›")));
    }

    @Test
    void doneSavesTheScreensChangesAndReturnsToTheModList() throws Exception {
        click(213, 61);
        click(213, 166);
        GameExample.pressDone(screen);
        // Done returns to the very mod list screen it was opened from.
        assertSame(modList, Minecraft.m_91087_().f_91080_);
        String saved = Files.readString(file());
        assertTrue(saved.contains("silencedLight = \"TRACER_ONLY\""), saved);
        // The HIGH preset values reached the file along with the silencer change.
        assertTrue(saved.contains("radiusBlocks = 15") && saved.contains("stepBlocks = 0.5"), saved);
    }

    @Test
    void firstStartWritesEverySectionCommentDefaultAndRange() throws Exception {
        // A copy is loaded so reading it never touches the live file.
        Path copy = Files.writeString(dir.resolve("first.toml"), firstFile);
        try (CommentedFileConfig toml = CommentedFileConfig.of(copy)) {
            toml.load();
            int values = 0;
            // Only public static fields holding a ForgeConfigSpec.ConfigValue are counted.
            for (var f : Config.class.getFields()) {
                if (!(f.get(null) instanceof ForgeConfigSpec.ConfigValue<?> v)) continue;
                values++;
                // Compared as strings, so an enum stored as text in TOML still matches its
                // default.
                assertEquals(String.valueOf(v.getDefault()), String.valueOf((Object) toml.get(v.getPath())), v.getPath().toString());
                String comment = toml.getComment(v.getPath());
                assertNotNull(comment, v.getPath().toString());
                // Int and double values carry a range line in their comment, and the other value
                // types carry none.
                assertEquals(v instanceof ForgeConfigSpec.IntValue || v instanceof ForgeConfigSpec.DoubleValue,
                        comment.contains("Range: "), comment);
            }
            assertEquals(31, values);
            // The six top-level keys are the config's sections.
            assertEquals(6, toml.valueMap().size(), "sections");
        }
    }
}

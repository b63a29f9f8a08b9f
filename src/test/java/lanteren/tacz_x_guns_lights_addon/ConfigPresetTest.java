/*
 * Checks Config's quality presets and the per-group strengths: applying a preset writes its
 * values, detectCurrentPreset reads them back, a hand edit shows as CUSTOM, and CUSTOM restores
 * the saved snapshot until a reset forgets it. Strength and preset cycling wrap around, and OFF
 * keeps the tuned values while switching the group off. It also checks the radius scaling that
 * lights use: applyRadiusScale rounds and caps at 15, and gunTypeScale trims and matches gun type
 * names regardless of case, falls back to 1.0 for unknown or null types and returns 1.0 when
 * balancing is off.
 */
package lanteren.tacz_x_guns_lights_addon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lanteren.tacz_x_guns_lights_addon.Config.Preset;
import lanteren.tacz_x_guns_lights_addon.Config.Strength;

/** The presets and strengths of Config, and the radius scaling the lights rest on. */
class ConfigPresetTest {

    @BeforeEach
    void defaults() {
        Config.resetToDefaults();
        // Pinned to 1.0 and balance on so the scale tests start from known values whatever the
        // defaults are.
        Config.GLOBAL_RADIUS_SCALE.set(1.0);
        Config.BALANCE_ENABLED.set(true);
    }

    @Test
    void defaultsAreMediumAndPresetsWriteTheirValues() {
        assertEquals(Preset.MEDIUM, Config.detectCurrentPreset());
        Config.applyPreset(Preset.HIGH);
        assertEquals(15, Config.MUZZLE_RADIUS.get());
        assertEquals(0.5, Config.BULLET_TRACER_STEP_BLOCKS.get());
        assertEquals(Preset.HIGH, Config.detectCurrentPreset());
        assertEquals(Strength.HIGH, Config.muzzleStrength());
        assertEquals(Strength.HIGH, Config.tracerStrength());
        assertEquals(Preset.LOW, Preset.HIGH.next());
        // CUSTOM moves on to MEDIUM rather than wrapping by position.
        assertEquals(Preset.MEDIUM, Preset.CUSTOM.next());
    }

    @Test
    void customRestoresTheSavedTuningUntilReset() {
        // Any single value off its preset turns the detected preset and the strength into CUSTOM.
        Config.MUZZLE_RADIUS.set(9);
        assertEquals(Preset.CUSTOM, Config.detectCurrentPreset());
        assertEquals(Strength.CUSTOM, Config.muzzleStrength());
        Config.saveCustomSnapshot();
        Config.applyPreset(Preset.LOW);
        Config.applyPreset(Preset.CUSTOM);
        assertEquals(9, Config.MUZZLE_RADIUS.get());

        Config.resetToDefaults();
        Config.applyPreset(Preset.CUSTOM);
        assertEquals(12, Config.MUZZLE_RADIUS.get(), "reset forgets the custom tuning");
    }

    @Test
    void strengthOffKeepsTheValuesAndCustomWritesNothing() {
        // OFF only clears the enable flag; the radius keeps its MEDIUM 12.
        Config.setMuzzleStrength(Strength.OFF);
        assertFalse(Config.MUZZLE_FLASH_ENABLED.get());
        assertEquals(Strength.OFF, Config.muzzleStrength());
        assertEquals(12, Config.MUZZLE_RADIUS.get());
        // OFF.next() is LOW, which writes LOW's radius of 8 and switches the flash back on.
        Config.setMuzzleStrength(Strength.OFF.next());
        assertEquals(8, Config.MUZZLE_RADIUS.get());
        assertTrue(Config.MUZZLE_FLASH_ENABLED.get());

        Config.BULLET_TRACER_TTL_TICKS.set(7);
        // CUSTOM leaves the hand-set 7 untouched.
        Config.setTracerStrength(Strength.CUSTOM);
        assertEquals(7, Config.BULLET_TRACER_TTL_TICKS.get());
        Config.setTracerStrength(Strength.CUSTOM.next());
        assertEquals(Strength.MEDIUM, Config.tracerStrength());
        assertEquals(Strength.OFF, Strength.HIGH.next());
    }

    @Test
    void radiusScaleRoundsAndClampsAndTypeScaleFallsBackToUnknown() {
        // 20 at scale 1.0 is capped to 15.
        assertEquals(15, Config.applyRadiusScale(20));
        Config.GLOBAL_RADIUS_SCALE.set(0.5);
        // 5 × 0.5 = 2.5 rounds up to 3.
        assertEquals(3, Config.applyRadiusScale(5));
        Config.GLOBAL_RADIUS_SCALE.set(0.0);
        assertEquals(0, Config.applyRadiusScale(12));

        // The padded, capitalised name still matches the pistol entry.
        assertEquals(0.65, Config.gunTypeScale(" Pistol "));
        assertEquals(1.00, Config.gunTypeScale("laser_cannon"));
        assertEquals(1.00, Config.gunTypeScale(null));
        Config.BALANCE_ENABLED.set(false);
        assertEquals(1.0, Config.gunTypeScale("rpg"));
    }
}

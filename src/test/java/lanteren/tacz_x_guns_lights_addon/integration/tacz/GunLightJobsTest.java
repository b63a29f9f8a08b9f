/*
 * Drives the muzzle flash and bullet trail lights through a shared GameHost whose levels are
 * loaded once, posting GunFireEvents and firing bullets, then reading either the light emitted at
 * a cell or the map of cells rechecked on the client since the last read. Before each test the
 * config is restored, the player is placed at (0.5, 64, 0.5), bullets are flown out and 25 ticks
 * pass, and the pending rechecks are drained. The tests cover when a flash appears and how it
 * moves, which guns and modes suppress it, the muzzle radius formula and its cache, trail spacing
 * and impact glow, and when no trail is made.
 */
package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;

import example.GameHost;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.Config.SilencedLight;
import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.internal.LightManager;

/** The muzzle flash and bullet trail jobs, run as the example runs them: a wall 20 blocks east. */
class GunLightJobsTest {

    /**
     * One host serves every test in the class, started once in a temporary directory.
     */
    @TempDir static Path dir;
    static GameHost host;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(dir);
        host.loadLevels(20);
    }

    @BeforeEach
    void settle() {
        Config.resetToDefaults();
        for (ConfigValue<?> v : List.of(Config.SILENCED_LIGHT, Config.MUZZLE_FLASH_BLACKLIST, Config.MUZZLE_FLASH_AUTO_DETECT,
                Config.BULLET_TRACER_ONLY_TRACER_AMMO)) reset(v);
        host.clientPlayer.m_6034_(0.5, 64, 0.5);
        // Bullets still flying from an earlier test are ticked out before the lights are let
        // expire.
        flyOut();
        for (int i = 0; i < 25; i++) host.tick(0); // every light gone
        // Discards the rechecks made while settling, so a test's first clientRechecks shows only
        // its own changes.
        host.clientRechecks();
    }

    /**
     * Generic so the default, typed T, can be passed back to set without a cast.
     */
    static <T> void reset(ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    static BlockPos at(int x) {
        return new BlockPos(x, 65, 0); // the eye row: eye at (0.5, 65.62, 0.5), looking +x
    }

    static int emitted(int x) {
        return host.emittedAt(at(x).m_121878_());
    }

    static ItemStack gun(String path, String type) {
        return GameHost.gun(new ResourceLocation("tacz", path), type, false, null, false);
    }

    static int flashes(ItemStack gun, LogicalSide side) {
        // Earlier flashes are removed first, so the count returned is what this one event made: 1
        // or 0.
        GunsLightsAPI.removeAll(LightSourceType.MUZZLE_FLASH);
        GameHost.post(new GunFireEvent(side == LogicalSide.CLIENT ? host.clientPlayer : host.serverPlayer, gun, side));
        return GunsLightsAPI.getActiveCount(LightSourceType.MUZZLE_FLASH);
    }

    static int trails(ItemStack gun, boolean tracer) {
        // Flying out first means the active TRACER count comes only from this shot, fired at 5
        // blocks a tick as in Job 2.
        flyOut();
        host.fire(gun, tracer, 5);
        return GunsLightsAPI.getActiveCount(LightSourceType.TRACER);
    }

    static void flyOut() {
        // At most 100 ticks, stopping as soon as no bullet is in flight, so a bullet that never
        // lands cannot hang a test.
        for (int i = 0; i < 100 && host.bulletsInFlight(); i++) host.tick(0);
    }

    // Job 1: ran `shot --type pistol`: tick 0 printed [2, 65, 0]=8 (eye + 1.6 east, 12 * 0.65), gone at
    // tick 1; `--type rpg --explosive` printed 15, `--muzzle tacz:silencer --silencer` and `--gun
    // tacz:crossbow` no flash.
    @Test
    void muzzleFlashLightsAheadOfTheEyeFollowsTheShooterAndGoesAfterItsTicks() {
        // With a 2-tick duration the flash lives through one tick, during which it follows the
        // player to x 4 (old cell back to 0, new cell 8), and it is gone after the second.
        Config.MUZZLE_FLASH_DURATION_TICKS.set(2);
        GameHost.post(new GunFireEvent(host.clientPlayer, gun("glock", "pistol"), LogicalSide.CLIENT));
        assertEquals(8, emitted(2));
        // The one manager source with the orange color is this flash.
        assertEquals(1, LightManager.get().count(s -> s.getColor() == LightColor.ORANGE));
        host.clientPlayer.m_6034_(4.5, 64, 0.5);
        host.tick(0);
        assertEquals(Map.of(at(2), 0, at(4), 8), host.clientRechecks(), "moved to the shooter's eye");
        host.tick(0);
        assertEquals(Map.of(at(4), 0), host.clientRechecks());
        assertEquals(0, GunsLightsAPI.getActiveCount(LightSourceType.MUZZLE_FLASH));
    }

    @Test
    void noFlashForListedOrBowLikeGunsWhenDisabledOrOnTheServerSide() {
        ItemStack m4 = gun("m4", "rifle");
        ItemStack crossbow = gun("crossbow_x", "rifle");
        // The blank entry matches nothing, since m4 still flashes below.
        Config.MUZZLE_FLASH_BLACKLIST.set(List.of(" TACZ:AK47 ", ""));
        assertEquals(0, flashes(gun("ak47", "rifle"), LogicalSide.CLIENT), "entries are trimmed and lowercased");
        assertEquals(1, flashes(m4, LogicalSide.CLIENT));
        // Auto-detect keeps crossbow_x dark; with auto-detect off the same gun flashes.
        assertEquals(0, flashes(crossbow, LogicalSide.CLIENT), "keyword bow");
        Config.MUZZLE_FLASH_AUTO_DETECT.set(false);
        assertEquals(1, flashes(crossbow, LogicalSide.CLIENT));
        Config.MUZZLE_FLASH_ENABLED.set(false);
        assertEquals(0, flashes(m4, LogicalSide.CLIENT));
        Config.MUZZLE_FLASH_ENABLED.set(true);
        // Even with flashes enabled, a SERVER-side event adds no MUZZLE_FLASH source here.
        assertEquals(0, flashes(m4, LogicalSide.SERVER));
    }

    @Test
    void aSilencerDarkensTheFlashUnlessSilencedLightIsNormalAndABrakeNever() {
        ItemStack silenced = GameHost.gun(new ResourceLocation("tacz", "quiet"), "rifle", false,
                new ResourceLocation("tacz", "silencer"), true);
        ItemStack braked = GameHost.gun(new ResourceLocation("tacz", "braked"), "rifle", false,
                new ResourceLocation("tacz", "muzzle_brake"), false);
        // Every SilencedLight mode is tried: only NORMAL lets the silenced gun flash, while the
        // muzzle brake, built with false as the last gun argument, flashes in every mode and is
        // not recorded as a silenced shot.
        for (SilencedLight mode : SilencedLight.values()) {
            Config.SILENCED_LIGHT.set(mode);
            assertEquals(mode == SilencedLight.NORMAL ? 1 : 0, flashes(silenced, LogicalSide.CLIENT), mode.name());
            assertEquals(1, flashes(braked, LogicalSide.CLIENT), "a brake does not silence: " + mode);
            assertFalse(SilencedShotTracker.currentShotIsSilenced(), "nor does it count as a silenced shot");
        }
    }

    @Test
    void radiusIsTheRoundedTypeScalePlusTheExplosiveBonusClampedThenGloballyScaled() {
        ResourceLocation pistol = new ResourceLocation("tacz", "p1");
        TimelessAPI.registerGun(pistol, "pistol", false);
        TimelessAPI.registerGun(new ResourceLocation("tacz", "rpg1"), "rpg", true);
        TimelessAPI.registerClientGun(new ResourceLocation("tacz", "c1"), "pistol", true);
        // The base 12 is scaled by the gun type and rounded, the explosive bonus of 3 is added,
        // the sum is clamped to 15, and GLOBAL_RADIUS_SCALE applies last, so at 0.5 the pistol's 8
        // becomes 4. Unknown and null ids keep the base, and a base of 0 stays 0.
        assertEquals(8, GunLightBalance.muzzleRadius(pistol, 12), "12 * 0.65 = 7.8");
        assertEquals(15, GunLightBalance.muzzleRadius(new ResourceLocation("tacz", "rpg1"), 12), "17 + 3, clamped");
        assertEquals(11, GunLightBalance.muzzleRadius(new ResourceLocation("tacz", "c1"), 12), "client index: 8 + 3");
        assertEquals(12, GunLightBalance.muzzleRadius(new ResourceLocation("tacz", "unknown"), 12));
        assertEquals(12, GunLightBalance.muzzleRadius(null, 12));
        assertEquals(0, GunLightBalance.muzzleRadius(pistol, 0));
        Config.GLOBAL_RADIUS_SCALE.set(0.5);
        assertEquals(4, GunLightBalance.muzzleRadius(pistol, 12));
        Config.GLOBAL_RADIUS_SCALE.set(1.0);

        // Re-registering p1 as a rifle changes nothing until invalidate clears the cached gun
        // data; then the rifle lookup gives 12.
        TimelessAPI.registerGun(pistol, "rifle", false);
        assertEquals(8, GunLightBalance.muzzleRadius(pistol, 12), "gun data is cached");
        GunLightBalance.invalidate();
        assertEquals(12, GunLightBalance.muzzleRadius(pistol, 12));
    }

    // Job 2: ran `shot --type rifle --speed 5 --wall 20`: tick 1 printed [1..4]=3 and the head [5]=4,
    // tick 4 the impact [20]=8; with --tracer under onlyTracerAmmo the same, without it no trail.
    @Test
    void aBulletLeavesSparksEveryStepAHeadSparkAndAnImpactGlowWhereItStops() {
        // The flash is off so that only trail sparks appear in the rechecks.
        Config.MUZZLE_FLASH_ENABLED.set(false);
        host.fire(gun("ak47", "rifle"), false, 5);
        assertEquals(Map.of(at(0), 4), host.clientRechecks(), "head spark on the bullet: trail 3 + head bonus 1");
        host.tick(0);
        // One 5-block tick moves the head from 0 to 5, so trail sparks fill cells 1 to 4 behind
        // it.
        assertEquals(Map.of(at(1), 3, at(2), 3, at(3), 3, at(4), 3, at(5), 4), host.clientRechecks());
        // Three more ticks bring the bullet to the wall at x 20, where it stops. The glow there
        // and the last trail spark at 19 are read as emitted light, and no TRACER source remains.
        for (int i = 0; i < 3; i++) host.tick(0);
        assertFalse(host.bulletsInFlight());
        assertEquals(8, emitted(20), "impact glow: head 4 + impact bonus 4");
        assertEquals(3, emitted(19));
        assertEquals(0, GunsLightsAPI.getActiveCount(LightSourceType.TRACER));
    }

    @Test
    void firstSegmentIsPredictedToTheFirstSolidBlockAndSpacingCarriesOver() {
        Config.MUZZLE_FLASH_ENABLED.set(false);
        // Stone at x 3 and a speed of 1: after one tick the bullet is only at 1.5, but the first
        // segment is traced to the stone, so x 3 already shows the impact glow of 8.
        host.clientLevel.m_7731_(at(3), Blocks.f_50069_.m_49966_(), 3);
        host.fire(gun("ak47", "rifle"), false, 1);
        host.clientRechecks();
        host.tick(0); // the bullet is at x 1.5; the ray already reached the stone at x 3
        assertEquals(Map.of(at(1), 4, at(2), 3, at(3), 8), host.clientRechecks());
        // The stone is removed and the bullet flown out before the spacing check.
        host.clientLevel.m_7731_(at(3), Blocks.f_50016_.m_49966_(), 3);
        flyOut();

        // With a 2-block step, the block left over after the spark at 4.5 counts toward the next
        // one, so the second tick's sparks fall at 6.5 and 8.5 (cells 6 and 8), with the head at
        // 10.5.
        Config.BULLET_TRACER_STEP_BLOCKS.set(2.0);
        host.fire(gun("ak47", "rifle"), false, 5);
        host.tick(0); // 0.5 -> 5.5: sparks at 2.5 and 4.5, 1 block carried
        host.clientRechecks();
        host.tick(0);
        // Copied so the cells that went to 0 can be dropped before comparing.
        Map<BlockPos, Integer> lit = new HashMap<>(host.clientRechecks());
        lit.values().removeIf(v -> v == 0); // the first tick's sparks went dark
        assertEquals(Map.of(at(6), 3, at(8), 3, at(10), 4), lit, "not 7 and 9: the leftover block counts");
    }

    @Test
    void noTrailWhenOffForPlainAmmoUnderTracerOnlyAfterASilencedShotOrAtRadiusZero() {
        ItemStack ak = gun("ak47", "rifle");
        // With bullet lighting off there is no trail; under tracer-only, plain ammo makes none but
        // tracer ammo does.
        Config.BULLET_LIGHTING_ENABLED.set(false);
        assertEquals(0, trails(ak, false));
        Config.BULLET_LIGHTING_ENABLED.set(true);
        Config.BULLET_TRACER_ONLY_TRACER_AMMO.set(true);
        assertEquals(0, trails(ak, false));
        assertEquals(1, trails(ak, true));
        Config.BULLET_TRACER_ONLY_TRACER_AMMO.set(false);
        Config.GLOBAL_RADIUS_SCALE.set(0.1);
        // At scale 0.1 the trail level of 3 rounds to 0, so no trail is made.
        assertEquals(0, trails(ak, false), "3 * 0.1 rounds to 0");
        Config.GLOBAL_RADIUS_SCALE.set(1.0);

        ItemStack silenced = GameHost.gun(new ResourceLocation("tacz", "quiet"), "rifle", false,
                new ResourceLocation("tacz", "silencer"), true);
        // A silenced shot makes no trail until SILENCED_LIGHT is TRACER_ONLY.
        assertEquals(0, trails(silenced, false));
        Config.SILENCED_LIGHT.set(SilencedLight.TRACER_ONLY);
        assertEquals(1, trails(silenced, false));

        flyOut();
        // A silenced client fire event keeps currentShotIsSilenced true through the next tick and
        // clears it after the second.
        GameHost.post(new GunFireEvent(host.clientPlayer, silenced, LogicalSide.CLIENT));
        host.tick(0);
        assertTrue(SilencedShotTracker.currentShotIsSilenced(), "still current the tick after the shot");
        host.tick(0);
        assertFalse(SilencedShotTracker.currentShotIsSilenced());
    }
}

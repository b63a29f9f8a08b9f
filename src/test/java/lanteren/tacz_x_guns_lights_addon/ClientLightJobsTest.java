/*
 * Drives the client side of the light system through GameHost: it fires a TACZ rifle, advances
 * ticks, posts render-tick and level events, and reads back which blocks the client light engine
 * was asked to recheck and at what level. One host, its loaded levels and the gun stack are shared
 * by the whole class, so settle puts Config back to defaults, runs thirty ticks and clears the API
 * before each test. Every test starts with no bullets, sources or pending rechecks. frame sleeps
 * past the driver's minimum gap before posting a render tick so that no call is skipped. The tests
 * cover the per-frame light, expiry, entity attachment, failing sources, the periodic stats log
 * and the wipes on client level unload and logout.
 */
package lanteren.tacz_x_guns_lights_addon;

import static org.junit.jupiter.api.Assertions.*;

import example.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.api.builtin.SimpleLightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ISubTickLight;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

/** The per-frame light, the client tick upkeep and the wipe, run as the example runs them. */
class ClientLightJobsTest {

    /**
     * Static because the host is started once for the class, and the config file it uses stays in
     * this directory for every test.
     */
    @TempDir static Path dir;
    /**
     * Shared by every test, so anything one test leaves in the world or the API carries into the
     * next unless settle clears it.
     */
    static GameHost host;
    static ItemStack ak;

    @BeforeAll
    static void start() throws Exception {
        host = GameHost.start(dir);
        host.loadLevels(20);
        // One rifle stack reused by every test that fires.
        ak = GameHost.gun(new ResourceLocation("tacz", "ak47"), "rifle", false, null, false);
    }

    @BeforeEach
    void settle() {
        // The reset comes first so that the flags set next are not overwritten; the muzzle flash
        // is turned off so that only trail sparks and frame lights appear in the rechecks.
        Config.resetToDefaults();
        Config.SUB_TICK_LIGHT.set(true);
        Config.DEBUG_LOG_STATS.set(false);
        Config.MUZZLE_FLASH_ENABLED.set(false);
        // Puts the player back at the origin column so that at(x) lines up with the bullet's path
        // along +x.
        host.clientPlayer.m_6034_(0.5, 64, 0.5);
        for (int i = 0; i < 30; i++) host.tick(1); // every bullet stopped, every light gone
        GunsLightsAPI.clear();
        // Read and discarded, so the next read holds only the changes the test itself causes.
        host.clientRechecks();
    }

    /**
     * Rows of the eye row are where a shot fired from the origin column travels, so trail and
     * frame lights land on these blocks.
     */
    static BlockPos at(int x) {
        return new BlockPos(x, 65, 0); // the eye row: eye at (0.5, 65.62, 0.5), looking +x
    }

    static void frame(float partialTick) {
        try {
            Thread.sleep(9); // the driver skips frames under 8 ms apart
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Only the START phase is posted, with the given partial tick as the bullet's
        // interpolation point.
        GameHost.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
    }

    // Job 3: ran `shot --speed 5 --frames 2`: tick 1 printed [3, 65, 0]=4 (the frame light at
    // x 3.83) over the trail's 3; with subTickLight = false that block printed 3.
    @Test
    void eachFrameLightsTheBulletsInterpolatedBlockAndRechecksTheOneItLeft() {
        Config.BULLET_TRACER_STEP_BLOCKS.set(16.0); // head sparks only, at x 0.5 and 5.5
        // The last argument is the bullet speed, 5 blocks per tick.
        host.fire(ak, false, 5);
        // A tick with no frames, so only the trail sparks are stamped; the next line drops their
        // rechecks.
        host.tick(0);
        host.clientRechecks();
        frame(0.5f);
        // Halfway through the tick the interpolated bullet is in block x 3, which gets the frame
        // light's 4.
        assertEquals(Map.of(at(3), 4), host.clientRechecks());
        frame(0.95f);
        // At 0.95 the light has moved on to x 5. The block it left is rechecked at 0 because the
        // 16-block spacing put no spark there to fall back to.
        assertEquals(Map.of(at(5), 4, at(3), 0), host.clientRechecks());
    }

    @Test
    void driverFloorsClampsKeepsUnlitSourcesDropsFinishedOnesAndIsOffWithTheFlag() {
        int[] radius = {6};
        boolean[] finished = {false};
        // The arrays let the test change the radius and the finished flag between frames while the
        // same instance stays registered.
        ISubTickLight light = new ISubTickLight() {
            public Vec3 getSubTickPosition(float partialTick) { return new Vec3(-0.5, 70, 2.5); }
            public int getSubTickRadius() { return radius[0]; }
            public boolean isSubTickFinished() { return finished[0]; }
        };
        // Floor of the source's position (-0.5, 70, 2.5).
        BlockPos cell = new BlockPos(-1, 70, 2);
        GunsLightsAPI.registerSubTick(light);
        frame(0f);
        assertEquals(Map.of(cell, 6), host.clientRechecks());
        radius[0] = 20;
        // Posted directly, without frame's sleep, so it lands within 8 ms of the previous frame.
        GameHost.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0f));
        assertEquals(Map.of(), host.clientRechecks(), "a frame under 8 ms after the last is skipped");
        frame(0f);
        // A radius of 20 is clamped to the light maximum of 15.
        assertEquals(Map.of(cell, 15), host.clientRechecks());
        radius[0] = 0;
        frame(0f);
        // Radius 0 turns the cell off, yet the source remains registered until it reports itself
        // finished.
        assertEquals(Map.of(cell, 0), host.clientRechecks());
        assertEquals(1, GunsLightsAPI.getSubTickCount(), "unlit, still registered");
        finished[0] = true;
        frame(0f);
        assertEquals(0, GunsLightsAPI.getSubTickCount());

        finished[0] = false;
        radius[0] = 6;
        GunsLightsAPI.registerSubTick(light);
        // With the flag off the frame does nothing, even though a source is registered.
        Config.SUB_TICK_LIGHT.set(false);
        frame(0f);
        assertEquals(Map.of(), host.clientRechecks());
        Config.SUB_TICK_LIGHT.set(true);
        // The field that the next lines restore to host.clientLevel is nulled for one frame; the
        // driver then drops every sub-tick source. It is set back before the assert so later tests
        // still have a client level.
        Minecraft.m_91087_().f_91073_ = null;
        frame(0f);
        Minecraft.m_91087_().f_91073_ = host.clientLevel;
        assertEquals(0, GunsLightsAPI.getSubTickCount(), "no level, no sources");
    }

    // Job 4: ran `shot --speed 5` and a scratch host with debugLogStats: tick 2 printed the tick-1
    // sparks [1..5]=0; with the flag on, one "stats: activeSources=1 registryEntries=1" at tick 200.
    @Test
    void clientTicksMoveLightsWithTheirEntityExpireThemAndAgeSparks() {
        // Level 9 for two ticks, attached to the client player so that its position follows that
        // entity.
        LightHandle flash = GunsLightsAPI.builder().at(0.5, 65, 0.5).level(9).duration(2)
                .attachedTo(host.clientPlayer.m_19879_()).spawn();
        host.fire(ak, false, 5);
        // The player moves 4 blocks along z before the tick, so the attached light should be found
        // at (0, 65, 4).
        host.clientPlayer.m_6034_(0.5, 64, 4.5);
        host.tick(0);
        Map<BlockPos, Integer> rechecks = host.clientRechecks();
        assertEquals(9, rechecks.get(new BlockPos(0, 65, 4)), "followed the entity");
        // A trail spark from the shot, at level 3.
        assertEquals(3, rechecks.get(at(1)));
        // The second tick ends the flash's two-tick duration and ages the tick-1 sparks out.
        host.tick(0);
        rechecks = host.clientRechecks();
        assertFalse(flash.isAlive());
        assertEquals(0, rechecks.get(new BlockPos(0, 65, 4)));
        assertEquals(0, rechecks.get(at(1)), "the spark aged out");
    }

    @Test
    void statsAreLoggedEveryTwoHundredTicksCountedOnlyWhileTheFlagIsOn() {
        // A duration of -1 keeps this source alive for the whole count, giving one source and one
        // registry entry.
        GunsLightsAPI.builder().at(1, 70, 1).duration(-1).spawn();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured because the stats line is printed there.
        System.setErr(new PrintStream(log, true));
        try {
            Config.DEBUG_LOG_STATS.set(true);
            // The counter advances only while the flag is on: 150 ticks here, none in the 100
            // below, then 49 more make 199, so nothing is logged yet and the single tick after the
            // assert is the 200th.
            for (int i = 0; i < 150; i++) host.tick(0);
            Config.DEBUG_LOG_STATS.set(false);
            for (int i = 0; i < 100; i++) host.tick(0);
            Config.DEBUG_LOG_STATS.set(true);
            for (int i = 0; i < 49; i++) host.tick(0);
            assertFalse(log.toString().contains("stats:"));
            host.tick(0);
        } finally {
            System.setErr(err);
            GunsLightsAPI.clear();
        }
        assertTrue(log.toString().contains("[GunLights] stats: activeSources=1 registryEntries=1"), log.toString());
    }

    @Test
    void removedThrowingOrEntityLostSourcesGoDark() {
        // No entity has id -7, so this source misses its entity on each tick and lives only
        // through the grace.
        LightHandle lost = GunsLightsAPI.builder().at(1, 70, 1).duration(-1).attachedTo(-7).spawn();
        // A source whose tick throws; the manager must remove it rather than let the exception
        // stop the upkeep.
        ILightSource broken = new SimpleLightSource(LightSourceType.CUSTOM, new BlockPos(2, 70, 1), 5, LightColor.WHITE, -1) {
            @Override
            public boolean tick() {
                throw new IllegalStateException("broken");
            }
        };
        LightHandle thrower = GunsLightsAPI.spawn(broken);
        LightHandle kept = GunsLightsAPI.builder().at(3, 70, 1).duration(-1).spawn();
        host.clientRechecks();
        // Removing twice is allowed; the second call finds nothing and does nothing.
        kept.remove();
        kept.remove();
        assertFalse(kept.isAlive());
        // A removed source's block is rechecked at 0 immediately, without waiting for a tick.
        assertEquals(Map.of(new BlockPos(3, 70, 1), 0), host.clientRechecks());
        // This first tick hits the throwing source, which is dropped and its block turned off.
        host.tick(0);
        assertFalse(thrower.isAlive());
        assertEquals(Map.of(new BlockPos(2, 70, 1), 0), host.clientRechecks());
        // With the tick above these make four missed ticks for the lost entity; the fifth removes
        // it.
        for (int i = 0; i < 3; i++) host.tick(0);
        assertTrue(lost.isAlive(), "four missed ticks are within the grace");
        host.tick(0);
        assertFalse(lost.isAlive());
    }

    // Job 5: a scratch host fired, ran a tick of 2 frames and posted LevelEvent.Unload for the client
    // level with Minecraft still holding it: before the mend it printed subtick=1 and the next tick
    // lit [8, 65, 0]=4; after it, subtick=0 and no recheck.
    @Test
    void unloadingTheClientLevelLeavesNoSourceSparkFrameLightOrTrackedBullet() {
        GunsLightsAPI.builder().at(1, 70, 1).duration(-1).spawn();
        host.fire(ak, false, 5);
        // Two frames in the tick make sure both sparks and frame lights exist before the unload.
        host.tick(2);
        assertTrue(LightPositionRegistry.sparkCount() > 0 && LightPositionRegistry.frameCount() > 0);
        // Only the client level is unloaded here; Minecraft still refers to it.
        GameHost.post(new LevelEvent.Unload(host.clientLevel));
        assertEquals(0, GunsLightsAPI.getActiveCount());
        assertEquals(0, GunsLightsAPI.getSubTickCount());
        assertEquals(0, LightPositionRegistry.permanentCount() + LightPositionRegistry.sparkCount()
                + LightPositionRegistry.frameCount());
        host.clientRechecks();
        // The bullet keeps flying after the unload, yet nothing lights its path because its
        // tracking was dropped too.
        host.tick(2);
        assertEquals(Map.of(), host.clientRechecks(), "the bullet flies on unlit");
    }

    @Test
    void loggingOutWipesTooButAServerLevelUnloadDoesNot() {
        GunsLightsAPI.builder().at(1, 70, 1).duration(-1).spawn();
        host.fire(ak, false, 5);
        host.tick(2);
        // A server level unload must leave the client's sources, sub-tick lights and registry as
        // they were.
        GameHost.post(new LevelEvent.Unload(host.serverLevel));
        assertEquals(2, GunsLightsAPI.getActiveCount());
        assertEquals(1, GunsLightsAPI.getSubTickCount());
        // Logging out clears all of them, the same as a client level unload.
        GameHost.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(0, GunsLightsAPI.getActiveCount());
        assertEquals(0, GunsLightsAPI.getSubTickCount());
        assertEquals(0, LightPositionRegistry.permanentCount() + LightPositionRegistry.sparkCount()
                + LightPositionRegistry.frameCount());
    }
}

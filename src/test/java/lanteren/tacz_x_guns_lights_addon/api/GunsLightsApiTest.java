/*
 * Tests the public light API against the internal LightManager with a fresh ClientLevel installed
 * in Minecraft before each test. The order is fixed because the first test needs the API still
 * unbound and then binds it; later tests call LightApiBootstrap.init again, which that first test
 * shows may be called more than once. Spawning, ticking, expiry and removal are checked through
 * the handles, the counts, LightPositionRegistry and the positions the level's light engine
 * queues.
 */
package lanteren.tacz_x_guns_lights_addon.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ISubTickLight;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.core.LightApiBootstrap;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;
import lanteren.tacz_x_guns_lights_addon.internal.LightManager;

/** The public light API job: builder, spawn, handles, ticks, expiry, removal and counts. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GunsLightsApiTest {

    private ClientLevel level;

    @BeforeEach
    void loadLevel() {
        // A new level each time, so positions queued in the engine by one test are not seen by the
        // next.
        level = new ClientLevel(ResourceKey.create(new ResourceLocation("overworld")));
        Minecraft.m_91087_().f_91073_ = level;
    }

    @Test
    @Order(1)
    void beforeBootstrapSpawnThrowsAndTheRestDoesNothing() {
        assertFalse(GunsLightsAPI.isReady());
        // Spawning needs a bound manager, while removeAll, clear and the counts below quietly do
        // nothing.
        assertThrows(IllegalStateException.class, () -> GunsLightsAPI.builder().spawn());
        GunsLightsAPI.removeAll(LightSourceType.CUSTOM);
        GunsLightsAPI.clear();
        assertEquals(0, GunsLightsAPI.getActiveCount());

        LightApiBootstrap.init();
        LightApiBootstrap.init();
        assertTrue(GunsLightsAPI.isReady());
        // After init has bound the manager, binding again by hand is refused.
        assertThrows(IllegalStateException.class, () -> GunsLightsAPI.bootstrap(LightManager.get()));
    }

    @Test
    @Order(2)
    void spawnedLightIsAliveLitAndExpiresAfterItsTicks() {
        LightApiBootstrap.init();
        // The position is floored to block (3, 64, -2), which the next line encodes.
        LightHandle h = GunsLightsAPI.builder().at(new Vec3(3.5, 64.2, -1.5)).level(12).duration(2).spawn();
        long pos = new BlockPos(3, 64, -2).m_121878_();

        assertTrue(h.isAlive());
        assertEquals(12, LightPositionRegistry.getOrMinusOne(pos));
        // Spawning writes the level into the registry and queues the block for a light update.
        assertTrue(level.m_5518_().runLightUpdates().contains(pos));

        // A two-tick duration survives the first tick and ends on the second, after which its
        // entry is gone and the block is queued again so it goes dark.
        LightManager.get().tick();
        assertTrue(h.isAlive());
        LightManager.get().tick();
        assertFalse(h.isAlive());
        assertEquals(-1, LightPositionRegistry.getOrMinusOne(pos));
        assertTrue(level.m_5518_().runLightUpdates().contains(pos));
        assertEquals(0, GunsLightsAPI.getActiveCount());
    }

    @Test
    @Order(3)
    void removeAllByTypeOrPredicateClearAndCounts() {
        LightApiBootstrap.init();
        LightHandle flash = GunsLightsAPI.builder().type(LightSourceType.MUZZLE_FLASH).at(0, 64, 0).duration(-1).spawn();
        LightHandle tracer = GunsLightsAPI.builder().type(LightSourceType.TRACER).at(1, 64, 0).duration(-1).spawn();
        // The only level-4 source, picked out by the predicate below.
        GunsLightsAPI.builder().type(LightSourceType.TRACER).at(2, 64, 0).level(4).duration(-1).spawn();
        assertEquals(3, GunsLightsAPI.getActiveCount());
        assertEquals(2, GunsLightsAPI.getActiveCount(LightSourceType.TRACER));

        GunsLightsAPI.removeAll(LightSourceType.MUZZLE_FLASH);
        assertFalse(flash.isAlive());
        assertTrue(tracer.isAlive());
        assertEquals(-1, LightPositionRegistry.getOrMinusOne(BlockPos.m_121882_(0, 64, 0)));

        GunsLightsAPI.removeAll(s -> s.getLightLevel() == 4);
        assertEquals(1, GunsLightsAPI.getActiveCount());

        GunsLightsAPI.clear();
        assertFalse(tracer.isAlive());
        assertEquals(0, GunsLightsAPI.getActiveCount());
        // Clear also empties the registry of the permanent entries the -1 durations created.
        assertEquals(0, LightPositionRegistry.permanentCount());
    }

    @Test
    @Order(4)
    void subTickSourcesRegisterOnceAndUnregister() {
        ISubTickLight light = new ISubTickLight() {
            public Vec3 getSubTickPosition(float partialTick) { return Vec3.f_82478_; }
            public int getSubTickRadius() { return 5; }
            public boolean isSubTickFinished() { return false; }
        };
        GunsLightsAPI.registerSubTick(light);
        // Registering the same instance a second time does not add it twice.
        GunsLightsAPI.registerSubTick(light);
        assertEquals(1, GunsLightsAPI.getSubTickCount());
        GunsLightsAPI.unregisterSubTick(light);
        assertEquals(0, GunsLightsAPI.getSubTickCount());
    }

    @Test
    @Order(5)
    void aLevelChangeInTheSameBlockReachesTheRegistryAndTheEngine() {
        LightApiBootstrap.init();
        int[] lightLevel = {12};
        GunsLightsAPI.spawn(new ILightSource() {
            public UUID getId() { return null; }
            public LightSourceType getType() { return LightSourceType.CUSTOM; }
            public Vec3 getPosition() { return new Vec3(0.5, 64.5, 0.5); }
            public int getLightLevel() { return lightLevel[0]; }
            public int getRemainingTicks() { return -1; }
            public boolean tick() { return false; }
        });
        long pos = BlockPos.m_121882_(0, 64, 0);
        // Drains the updates queued by the spawn, so the contains below proves that the change
        // queued the block again.
        level.m_5518_().runLightUpdates();
        lightLevel[0] = 6;
        // The source stays in block (0, 64, 0) but its level drops to 6; the tick must still
        // rewrite the entry and queue a recheck.
        LightManager.get().tick();
        assertEquals(6, LightPositionRegistry.getOrMinusOne(pos));
        assertTrue(level.m_5518_().runLightUpdates().contains(pos));
    }
}

/*
 * Checks the client light registry through its static methods, with a fresh client level installed
 * before each test so the block rechecks the registry asks for can be drained from that level's
 * light engine with runLightUpdates. Sparks are added with putSpark(pos, level, ticks) and aged by
 * tickSparks, permanent lights by put, and per-frame lights by putFrameLight between beginFrame
 * and endFrame, whose result counts the cells that are new, changed or gone that frame.
 */
package lanteren.tacz_x_guns_lights_addon.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the client lights rest on: spark MAX merge and expiry, and the per-frame diff. */
class LightPositionRegistryTest {

    /**
     * A and B are the two cells used throughout; B later takes a level-40 spark to show the cap.
     */
    private static final long A = BlockPos.m_121882_(1, 64, 1);
    private static final long B = BlockPos.m_121882_(-2, 70, 5);
    private LevelLightEngine engine;

    @BeforeEach
    void reset() {
        // The registry is static, so it is cleared before each test; without this, lights from one
        // test would show in the next.
        LightPositionRegistry.clear();
        ClientLevel level = new ClientLevel(ResourceKey.create(new ResourceLocation("overworld")));
        // The tests read rechecks from this level's engine, so the level is made the client's
        // current level before the engine is taken.
        Minecraft.m_91087_().f_91073_ = level;
        engine = level.m_5518_();
    }

    @Test
    void sparksMergeLevelAndExpirySeparatelyAndRejectEmptyInput() {
        // A zero level or zero ticks makes putSpark return false; the first real spark, level 12
        // for 3 ticks, returns true.
        assertFalse(LightPositionRegistry.putSpark(A, 0, 5));
        assertFalse(LightPositionRegistry.putSpark(A, 5, 0));
        assertTrue(LightPositionRegistry.putSpark(A, 12, 3));
        assertFalse(LightPositionRegistry.putSpark(A, 8, 2), "lower level and earlier expiry change nothing");
        // Level and expiry merge separately: level 8 for 10 ticks raises only the expiry, so the
        // entry becomes level 12 lasting 10 ticks.
        assertTrue(LightPositionRegistry.putSpark(A, 8, 10), "a later expiry is kept");
        assertEquals(12, LightPositionRegistry.getOrMinusOne(A), "the higher level stays");
        // A level of 40 reads back as 15, the cap.
        assertTrue(LightPositionRegistry.putSpark(B, 40, 1));
        assertEquals(15, LightPositionRegistry.getOrMinusOne(B));
    }

    @Test
    void sparksExpireOnTheirTickAndTheirBlockIsRechecked() {
        // A 2-tick spark survives one tickSparks call with no recheck; the second call removes it
        // and queues exactly A for a light update, while B, added by put, never ages.
        LightPositionRegistry.putSpark(A, 9, 2);
        LightPositionRegistry.put(B, 3);
        LightPositionRegistry.tickSparks();
        assertEquals(9, LightPositionRegistry.getOrMinusOne(A));
        assertTrue(engine.runLightUpdates().isEmpty());
        LightPositionRegistry.tickSparks();
        assertEquals(-1, LightPositionRegistry.getOrMinusOne(A));
        assertEquals(0, LightPositionRegistry.sparkCount());
        assertEquals(List.of(A), engine.runLightUpdates());
        assertEquals(3, LightPositionRegistry.getOrMinusOne(B), "permanent entries do not expire");
    }

    @Test
    void frameDiffTouchesNewChangedAndGoneCellsOnly() {
        long c = BlockPos.m_121882_(0, 0, 0);
        // B is put twice in one frame and keeps the higher 8; endFrame returns 2 for the two new
        // cells.
        LightPositionRegistry.beginFrame();
        LightPositionRegistry.putFrameLight(A, 8);
        LightPositionRegistry.putFrameLight(B, 8);
        LightPositionRegistry.putFrameLight(B, 6);
        assertEquals(2, LightPositionRegistry.endFrame(engine));
        assertEquals(8, LightPositionRegistry.getOrMinusOne(B), "MAX merge inside a frame");
        // Drains the first frame's updates so the next assertion sees only the second frame's.
        engine.runLightUpdates();

        LightPositionRegistry.beginFrame();
        LightPositionRegistry.putFrameLight(A, 8);   // unchanged
        LightPositionRegistry.putFrameLight(B, 12);  // changed
        // A level-0 put is ignored, so c adds nothing; only B changed, so endFrame returns 1 and
        // only B is rechecked.
        LightPositionRegistry.putFrameLight(c, 0);   // ignored
        assertEquals(1, LightPositionRegistry.endFrame(engine));
        assertEquals(List.of(B), engine.runLightUpdates());

        // A is not put this frame and so counts as gone: endFrame returns 1, A is rechecked and
        // reads back -1.
        LightPositionRegistry.beginFrame();
        LightPositionRegistry.putFrameLight(B, 12);
        assertEquals(1, LightPositionRegistry.endFrame(engine), "A is gone");
        assertEquals(List.of(A), engine.runLightUpdates());
        assertEquals(-1, LightPositionRegistry.getOrMinusOne(A));
    }
}

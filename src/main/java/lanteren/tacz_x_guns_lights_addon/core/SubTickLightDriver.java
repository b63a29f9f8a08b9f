package lanteren.tacz_x_guns_lights_addon.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.api.light.ISubTickLight;

/**
 * Sub-tick lighting layer for sources that implement {@link ISubTickLight}.
 *
 * <p>On {@link TickEvent.RenderTickEvent} (START phase), throttled to
 * {@value #MIN_INTERVAL_NANOS} ns, collects the current emitter positions into
 * the per-frame register of {@link LightPositionRegistry} and pushes the
 * changes to the block-light engine.
 */
@Mod.EventBusSubscriber(modid = "tacz_x_guns_lights_addon", value = Dist.CLIENT)
public final class SubTickLightDriver {

    /** Minimum interval between updates: 8 ms in nanoseconds. */
    private static final long MIN_INTERVAL_NANOS = 8_000_000L;

    private static final List<ISubTickLight> SOURCES = new ArrayList<>();
    private static long lastUpdateNanos = 0L;

    private SubTickLightDriver() {
        // utility class
    }

    /** Adds a source to the working set (ignored if already present). */
    public static void register(ISubTickLight source) {
        // contains() is a linear scan using equals(), so sources that are equal are never added
        // twice.
        if (source != null && !SOURCES.contains(source)) {
            SOURCES.add(source);
        }
    }

    /** Removes a source from the working set. */
    public static void unregister(ISubTickLight source) {
        SOURCES.remove(source);
    }

    /** Current number of active sub-tick sources (debug). */
    public static int activeCount() {
        return SOURCES.size();
    }

    /** Evicts all sub-tick sources and resets the throttle timestamp. */
    public static void clear() {
        SOURCES.clear();
        lastUpdateNanos = 0L;
    }

    /**
     * Render-tick driver. Rebuilds the frame register from the active sources
     * and applies the difference to the light engine.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        if (!Config.SUB_TICK_LIGHT.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            // Leaving the world drops every source, so they must register again after a level
            // loads.
            if (!SOURCES.isEmpty()) SOURCES.clear();
            return;
        }

        long now = System.nanoTime();
        // Caps updates at about 125 per second. Skipped frames keep the previous frame's lights,
        // since beginFrame is not called.
        if (now - lastUpdateNanos < MIN_INTERVAL_NANOS) return;
        lastUpdateNanos = now;

        float partialTick = event.renderTickTime;
        LevelLightEngine engine = level.m_5518_();

        // beginFrame must precede every putFrameLight, and endFrame must follow them all, or the
        // diff compares against the wrong snapshot.
        LightPositionRegistry.beginFrame();
        Iterator<ISubTickLight> it = SOURCES.iterator();
        while (it.hasNext()) {
            ISubTickLight source = it.next();
            if (source.isSubTickFinished()) {
                // Removal goes through the iterator, so the list is not modified while iterating
                // over it.
                it.remove();
                continue;
            }
            int radius = source.getSubTickRadius();
            // The source stays registered but is unlit this frame, so endFrame reports its last
            // cell as gone.
            if (radius <= 0) continue;
            Vec3 pos = source.getSubTickPosition(partialTick);
            if (pos == null) continue;
            // Floor rather than a cast: x = -0.5 maps to block -1, where truncation would give 0.
            // Radius values above 15 are clamped by putFrameLight.
            LightPositionRegistry.putFrameLight(BlockPos.m_121882_(
                    (int) Math.floor(pos.f_82479_),
                    (int) Math.floor(pos.f_82480_),
                    (int) Math.floor(pos.f_82481_)), radius);
        }
        LightPositionRegistry.endFrame(engine);
    }
}

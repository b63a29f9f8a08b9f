/*
 * Mirrors the light level of each light source into LightPositionRegistry, keyed by the long that
 * the block position's m_121878_ yields, and asks the client light engine to recheck every
 * position that changed. Add, move and remove events all go through a per-source map of the last
 * position actually written. That map lets removal and moves clear the right registry entry even
 * after the source has changed position. Sources at level zero or below are never written.
 */
package lanteren.tacz_x_guns_lights_addon.core;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;

public final class LightRenderBackend {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Last position written to the registry for each source id. A source whose level was never
     * positive has no entry here.
     */
    private static final Map<UUID, BlockPos> LAST_REGISTERED_POS = new ConcurrentHashMap<>();

    private LightRenderBackend() {}

    public static void onSourceAdded(ILightSource source) {
        int level = source.getLightLevel();
        // Nothing is tracked for a dark source, so a later removal of it returns early.
        if (level <= 0) return;
        BlockPos pos = source.getBlockPos();
        LightPositionRegistry.put(pos.m_121878_(), level);
        LAST_REGISTERED_POS.put(source.getId(), pos);
        poke(pos);
    }

    public static void onSourceRemoved(ILightSource source) {
        UUID id = source.getId();
        BlockPos registered = LAST_REGISTERED_POS.remove(id);
        // The source was never registered or was already cleared, so there is nothing to undo or
        // recheck.
        if (registered == null) return;
        LightPositionRegistry.remove(registered.m_121878_());
        poke(registered);
    }

    public static void onSourceMoved(ILightSource source, BlockPos oldPosFromManager) {
        UUID id = source.getId();
        BlockPos newPos = source.getBlockPos();
        int level = source.getLightLevel();

        BlockPos registered = LAST_REGISTERED_POS.get(id);

        // Dropping to level zero or below is handled like a removal of the tracked entry.
        if (level <= 0) {

            if (registered != null) {
                LightPositionRegistry.remove(registered.m_121878_());
                LAST_REGISTERED_POS.remove(id);
                poke(registered);
            }
            return;
        }

        // The tracked position wins because it is what was actually written; the manager's old
        // position covers sources with no tracked entry.
        BlockPos toClear = (registered != null) ? registered : oldPosFromManager;
        if (toClear != null) {
            LightPositionRegistry.remove(toClear.m_121878_());
        }

        LightPositionRegistry.put(newPos.m_121878_(), level);
        LAST_REGISTERED_POS.put(id, newPos);

        if (toClear != null) poke(toClear);
        // When the old and new positions are equal, one recheck is enough.
        if (toClear == null || !toClear.equals(newPos)) {
            poke(newPos);
        }
    }

    public static void clearAll() {
        // Only the tracking map is emptied; registry entries are left as they are.
        LAST_REGISTERED_POS.clear();
    }

    // Asks the client light engine to recheck the block at the given position
    private static void poke(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // No client level is loaded, so there is no light engine to notify.
        if (level == null) return;

        LevelLightEngine engine = level.m_5518_();
        engine.m_7174_(pos);
    }
}

/*
 * Keeps one LightManager per server dimension, created on level load and cleared on unload. Each
 * manager's flash expiry runs at the end of every level tick. On server stop it clears every
 * manager's lights and resets the bullet tracker and silence cache, so their static state starts
 * empty in the next session. Other classes reach a level's manager through getManager.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ServerLifecycleEvents {
    private static final Map<ResourceKey<Level>, LightManager> MANAGERS = new HashMap<>();

    private ServerLifecycleEvents() {}

    /**
     * Returns null for a dimension without a manager, so each caller checks the result before
     * using it.
     */
    public static LightManager getManager(ServerLevel level) {
        return MANAGERS.get(level.m_46472_());
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getLevel() instanceof ServerLevel sl) {
            // computeIfAbsent keeps the existing manager if a load event repeats for a dimension,
            // so lights it holds are not forgotten.
            MANAGERS.computeIfAbsent(sl.m_46472_(), k -> new LightManager(sl));
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getLevel() instanceof ServerLevel sl) {
            // Lights are removed from the world before the manager is dropped; the bullet map for
            // this dimension is discarded afterwards without further releases.
            LightManager mgr = MANAGERS.remove(sl.m_46472_());
            if (mgr != null) mgr.clearAll();
            BulletLightTracker.onLevelUnload(sl);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs every tick at END, regardless of the bullet interval, so flash durations are
        // measured in game ticks.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (event.level instanceof ServerLevel sl) {
            LightManager mgr = MANAGERS.get(sl.m_46472_());
            if (mgr != null) mgr.tick();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each manager's lights are removed before the map is emptied, so placed light blocks are
        // taken out while the levels are still available.
        for (LightManager mgr : MANAGERS.values()) {
            mgr.clearAll();
        }
        MANAGERS.clear();
        BulletLightTracker.clearAll();
        SilenceCache.clear();
    }
}

/*
 * Gives TaCZ bullets a light that moves with them. Bullets are recorded per dimension when they
 * join a server level. On throttled level ticks, each recorded bullet's block position is
 * recomputed and its light is moved using the dimension's LightManager reference counts. A bullet
 * that leaves, is not alive or can no longer be found releases its light and is dropped.
 * ServerLifecycleEvents empties these static maps when a level unloads and when the server stops.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import lanteren.tacz_x_guns_lights_addon.Config;

public final class BulletLightTracker {
    // Per dimension: bullet UUID -> packed position of the light it currently holds, or NO_POS
    private static final Map<ResourceKey<Level>, Object2LongOpenHashMap<UUID>> PER_LEVEL = new HashMap<>();
    /**
     * Sentinel meaning "holds no light". It is also each map's default return value, so reading or
     * removing an unknown UUID yields it.
     */
    private static final long NO_POS = Long.MIN_VALUE;
    // Per dimension: how often its level has ticked, for BULLET_TICK_INTERVAL
    private static final Map<ResourceKey<Level>, Integer> TICK_COUNTERS = new HashMap<>();

    private BulletLightTracker() {}

    /**
     * An entity type with no registry key is rejected. Otherwise one id component must equal
     * "tacz" and the other must contain "bullet".
     */
    private static boolean isTaczBullet(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null) return false;
        if (!"tacz".equals(id.m_135827_())) return false;
        return id.m_135815_().contains("bullet");
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!Config.BULLET_LIGHTING_ENABLED.get()) return;
        // The early return guards the ServerLevel cast below.
        if (event.getLevel().m_5776_()) return;
        Entity ent = event.getEntity();
        if (!isTaczBullet(ent)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        // Each new per-dimension map gets NO_POS as its default before any bullet is stored.
        Object2LongOpenHashMap<UUID> map = PER_LEVEL.computeIfAbsent(level.m_46472_(), k -> {
            Object2LongOpenHashMap<UUID> m = new Object2LongOpenHashMap<>();
            m.defaultReturnValue(NO_POS);
            return m;
        });
        // A joining bullet starts without a light; the next processed tick tries to acquire one.
        map.put(ent.m_20148_(), NO_POS);
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity ent = event.getEntity();
        if (!isTaczBullet(ent)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        Object2LongOpenHashMap<UUID> map = PER_LEVEL.get(level.m_46472_());
        // No map means no bullet has been recorded in this dimension since it was last cleared.
        if (map == null) return;
        // removeLong returns NO_POS both for a UUID never recorded and for one that never got a
        // light; nothing is released in either case.
        long prev = map.removeLong(ent.m_20148_());
        if (prev != NO_POS) {
            LightManager mgr = ServerLifecycleEvents.getManager(level);
            if (mgr != null) {
                mgr.release(unpackPos(prev));
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (!Config.BULLET_LIGHTING_ENABLED.get()) return;
        // The interval is read each tick, so config changes apply at once. Each dimension keeps
        // its own counter, so each level has its own cadence.
        int interval = Config.BULLET_TICK_INTERVAL.get();
        // With an interval of 4 the work runs on every fourth call for each level. An interval of
        // 1 or less runs every tick.
        if (interval > 1 && TICK_COUNTERS.merge(event.level.m_46472_(), 1, Integer::sum) % interval != 0) return;
        ServerLevel level = (ServerLevel) event.level;
        Object2LongOpenHashMap<UUID> map = PER_LEVEL.get(level.m_46472_());
        if (map == null || map.isEmpty()) return;
        LightManager mgr = ServerLifecycleEvents.getManager(level);
        if (mgr == null) return;
        // BULLET_TRACER_RADIUS is used as the light level; LightManager clamps it to 1..15.
        int lightLevel = Config.BULLET_TRACER_RADIUS.get();
        // fastIterator may reuse one entry object, so e is used only inside its own iteration.
        // Both iterator.remove and e.setValue write through to the map.
        ObjectIterator<Object2LongMap.Entry<UUID>> iterator = map.object2LongEntrySet().fastIterator();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        while (iterator.hasNext()) {
            Object2LongMap.Entry<UUID> e = iterator.next();
            UUID uuid = e.getKey();
            long prevPacked = e.getLongValue();
            Entity ent = level.m_8791_(uuid);
            // A missing, not-alive or removed bullet gives back its light and is dropped in the
            // same pass.
            if (ent == null || !ent.m_6084_() || ent.m_213877_()) {
                if (prevPacked != NO_POS) mgr.release(unpackPos(prevPacked));
                iterator.remove();
                continue;
            }
            // Flooring picks the containing block for negative coordinates too: x = -0.5 gives
            // block -1, not 0.
            mp.m_122169_(Math.floor(ent.m_20185_()), Math.floor(ent.m_20186_()), Math.floor(ent.m_20189_()));
            long newPacked = mp.m_121878_();
            // If the bullet is still in the same block, nothing is acquired or released.
            if (newPacked == prevPacked) continue;
            // An immutable copy is taken because mp is overwritten for the next bullet.
            BlockPos immutableNew = mp.m_7949_();
            // Only move the light once the new position could be lit
            if (mgr.acquire(immutableNew, lightLevel)) {
                // The old light is released only after the new one is secured. If acquire fails,
                // the bullet keeps its old light and retries on the next processed tick.
                if (prevPacked != NO_POS) mgr.release(unpackPos(prevPacked));
                e.setValue(newPacked);
            }
        }
    }

    /**
     * Lights are not released here; the caller clears this dimension's LightManager before
     * calling.
     */
    static void onLevelUnload(ServerLevel level) {
        PER_LEVEL.remove(level.m_46472_());
    }

    /**
     * Also resets the tick counters, so each level's cadence restarts from zero in the next
     * session.
     */
    static void clearAll() {
        PER_LEVEL.clear();
        TICK_COUNTERS.clear();
    }

    /**
     * Rebuilds a BlockPos from a packed value stored in a bullet map, for LightManager.release.
     */
    private static BlockPos unpackPos(long packed) {
        return BlockPos.m_122022_(packed);
    }
}

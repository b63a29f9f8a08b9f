package lanteren.tacz_x_guns_lights_addon.internal;

import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

/**
 * Central coordinator for all {@link ILightSource} instances.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Register / remove sources, handing out {@link LightHandle}s.</li>
 *   <li>Tick every live source and tear down dead ones.</li>
 *   <li>Maintain {@link LightPositionRegistry} in lockstep with the sources:
 *       when a source moves, we remove its old cached position and add the
 *       new one.</li>
 *   <li>Tolerate source implementations that throw — we log and continue.</li>
 * </ul>
 *
 * <p>Sources are stored in a {@link ConcurrentHashMap} keyed by their
 * {@link LightHandle}. Iteration uses the map's weakly consistent
 * {@code entrySet} iterator, and removal during iteration goes through
 * that iterator.
 *
 * <p>The manager implements {@link LightHandle.IHandleOwner} so
 * {@link LightHandle} can call back into {@link #remove(UUID)} and
 * {@link #isAlive(UUID)}.
 */
public final class LightManager implements LightHandle.IHandleOwner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Hard limit to prevent runaway spawning from dev errors. */
    private static final int SANITY_LIMIT = 4096;
    private static final int WARN_EVERY   = 100;

    /**
     * Single shared instance; the three maps below must stay in step for every handle.
     */
    private static final LightManager INSTANCE = new LightManager();
    public static LightManager get() {
        return INSTANCE;
    }

    private final ConcurrentHashMap<LightHandle, ILightSource> sources = new ConcurrentHashMap<>();
    /** Handle -> most-recent packed pos, used by LightPositionRegistry maintenance. */
    private final ConcurrentHashMap<LightHandle, Long> lastPos = new ConcurrentHashMap<>();
    /** Reverse lookup for remove-by-UUID. */
    private final ConcurrentHashMap<UUID, LightHandle> byId = new ConcurrentHashMap<>();

    /**
     * Counts how often the limit was hit, so the warning is logged only every WARN_EVERY hits;
     * reset by clear().
     */
    private int sanityHitCount = 0;

    private LightManager() {}

    @Override
    public boolean isAlive(UUID id) {
        if (id == null) {
            return false;
        }
        // A handle is alive exactly while its id is in byId.
        return byId.containsKey(id);
    }

    @Override
    public void remove(UUID id) {
        if (id == null) {
            return;
        }
        LightHandle target = byId.get(id);
        if (target == null) {
            return;
        }
        removeInternal(target);
    }

    /**
     * Asks the client's {@code LevelLightEngine} to recheck the block at
     * {@code packedPos}, so a change in {@link LightPositionRegistry}
     * gets picked up by the lighting.
     *
     * <p>No-op if the client level isn't loaded yet.
     */
    private static void pokeEngine(long packedPos) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        LevelLightEngine engine = level.m_5518_();
        // Rechecks the block at the old or new position so the change in LightPositionRegistry
        // reaches the lighting.
        engine.m_7174_(BlockPos.m_122022_(packedPos));
    }

    /**
     * Registers a new source. Returns a {@link LightHandle} the caller can
     * use to remove the source.
     *
     * @param source non-null.
     * @return a handle whose {@code UUID} matches the source's
     *         {@link ILightSource#getId() id}, or a random one if the
     *         source has none.
     * @throws IllegalArgumentException if source is null.
     */
    public LightHandle register(ILightSource source) {
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }
        // The check runs before the put; after the sweep or the forced drop, the new source is
        // still added.
        if (sources.size() >= SANITY_LIMIT) {
            handleSanityLimit();
            // Fall through and still register; we've at least cleared expired entries.
        }

        UUID id = source.getId();
        // A repeated id replaces the byId entry, so lookups by that id reach only the newest
        // handle.
        if (id == null) {
            id = UUID.randomUUID();
        }

        LightHandle handle = new LightHandle(id, this);
        sources.put(handle, source);
        byId.put(id, handle);

        BlockPos pos = source.getBlockPos();
        int level = source.getLightLevel();
        // Sources with level 0 or no position are still kept, but stay out of the registry until
        // tickSources sees a positive level and a position.
        if (level > 0 && pos != null) {
            long packed = pos.m_121878_();
            LightPositionRegistry.put(packed, level);
            lastPos.put(handle, packed);
            pokeEngine(packed);
        }

        // onSpawn runs after all maps are filled, so the handle already reports alive inside the
        // callback. A throw is logged and the source stays registered.
        try {
            source.onSpawn(handle);
        } catch (Throwable t) {
            LOGGER.error("[GunLights] onSpawn() threw for {}: {}",
                source.getClass().getSimpleName(), t.toString());
        }

        LOGGER.debug("[GunLights] LightManager.register id={} type={} pos={} level={} (total={})",
            id, source.getType(), pos, level, sources.size());
        return handle;
    }

    /**
     * Alias for {@link #register}.
     */
    public LightHandle spawn(ILightSource source) {
        return register(source);
    }

    /** Removes a source by handle. */
    private void removeInternal(LightHandle handle) {
        // Removing from sources first makes repeat calls return early, because the second call
        // gets null.
        ILightSource source = sources.remove(handle);
        if (source == null) {
            return;
        }
        byId.remove(handle.getId());
        Long packed = lastPos.remove(handle);
        if (packed != null) {
            LightPositionRegistry.remove(packed);
            pokeEngine(packed);
        }
        try {
            source.onRemoved();
        } catch (Throwable t) {
            LOGGER.warn("[GunLights] onRemoved() threw: {}", t.toString());
        }
        LOGGER.debug("[GunLights] LightManager.removeInternal id={} packedPos={} (total={})",
            handle.getId(), packed, sources.size());
    }

    /** One-tick update pump. */
    public void tick() {
        // Fast path: skip the source pass when there are no lights.
        if (!sources.isEmpty()) {
            // Sparks still age below, even when there are no sources.
            tickSources();
        }
        // Even without active lights, age spark decay.
        LightPositionRegistry.tickSparks();
    }

    /** Full source-tick pass. Separated from tick() for clarity. */
    private void tickSources() {
        // Use the iterator so remove() is safe.
        Iterator<Map.Entry<LightHandle, ILightSource>> it = sources.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LightHandle, ILightSource> e = it.next();
            LightHandle handle = e.getKey();
            ILightSource source = e.getValue();

            boolean dead;
            try {
                dead = source.tick();
            } catch (Throwable t) {
                LOGGER.error("[GunLights] tick() threw for {}: {}",
                    source.getClass().getSimpleName(), t.toString());
                // A source whose tick throws is treated as dead and removed in this same pass.
                dead = true; // isolate the offending source
            }

            // Catch-up scan: if the source moved or changed its level, update
            // LightPositionRegistry and poke the Minecraft engine so the light actually lands.
            BlockPos newPos = source.getBlockPos();
            int level = source.getLightLevel();
            Long oldPacked = lastPos.get(handle);
            boolean alreadyUnregistered = false;
            if (level > 0 && newPos != null) {
                long newPacked = newPos.m_121878_();
                if (oldPacked == null) {
                    LightPositionRegistry.put(newPacked, level);
                    lastPos.put(handle, newPacked);
                    pokeEngine(newPacked);
                } else if (oldPacked != newPacked) {
                    LightPositionRegistry.remove(oldPacked);
                    LightPositionRegistry.put(newPacked, level);
                    lastPos.put(handle, newPacked);
                    // Both blocks are rechecked: the old one to drop the light and the new one to
                    // add it.
                    pokeEngine(oldPacked);
                    pokeEngine(newPacked);
                } else if (LightPositionRegistry.put(newPacked, level) != level) {
                    // Same block but a new level: recheck it so the change reaches the lighting.
                    pokeEngine(newPacked);
                }
            } else if (oldPacked != null) {
                // Source went dark or lost its position — clean up the registry
                // and make sure the engine takes note so it doesn't keep
                // applying a stale value.
                LightPositionRegistry.remove(oldPacked);
                lastPos.remove(handle);
                pokeEngine(oldPacked);
                // Tells the dead branch that lastPos and the registry are already cleared for this
                // handle.
                alreadyUnregistered = true;
            }

            if (dead) {
                // Only remove from position registry if we haven't already
                // unregistered it above (prevents double-remove when the
                // source degrades in level and also reports dead in the
                // same tick).
                if (!alreadyUnregistered) {
                    Long packed = lastPos.remove(handle);
                    if (packed != null) {
                        LightPositionRegistry.remove(packed);
                        pokeEngine(packed);
                    }
                }
                try {
                    source.onRemoved();
                } catch (Throwable t) {
                    LOGGER.warn("[GunLights] onRemoved() threw: {}", t.toString());
                }
                byId.remove(handle.getId());
                // Removal goes through the iterator while the loop is still running.
                it.remove();
            }
        }
    }

    /**
     * Removes all sources whose {@link ILightSource#getType()} or instance
     * satisfies the predicate. Returns the number removed.
     *
     * @param filter non-null predicate; evaluated against each source.
     * @throws IllegalArgumentException if {@code filter} is null.
     */
    public int removeAll(Predicate<ILightSource> filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter must not be null");
        }
        if (sources.isEmpty()) {
            return 0;
        }

        int removed = 0;
        Iterator<Map.Entry<LightHandle, ILightSource>> it = sources.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LightHandle, ILightSource> e = it.next();
            LightHandle handle = e.getKey();
            ILightSource source = e.getValue();
            boolean matches;
            // If the filter throws, the source is kept and the loop moves on.
            try {
                matches = filter.test(source);
            } catch (Throwable t) {
                LOGGER.warn("[GunLights] removeAll filter threw: {}", t.toString());
                continue;
            }
            if (!matches) {
                continue;
            }
            // Inline removal to keep the entrySet iterator consistent.
            Long packed = lastPos.remove(handle);
            if (packed != null) {
                LightPositionRegistry.remove(packed);
                pokeEngine(packed);
            }
            try {
                source.onRemoved();
            } catch (Throwable t) {
                LOGGER.warn("[GunLights] onRemoved() threw during removeAll: {}", t.toString());
            }
            byId.remove(handle.getId());
            it.remove();
            removed++;
        }
        if (removed > 0) {
            LOGGER.debug("[GunLights] LightManager.removeAll removed {} sources (remaining={})",
                removed, sources.size());
        }
        return removed;
    }

    /**
     * Removes the source with the given UUID, if present. Returns true if
     * the source was removed, false otherwise.
     *
     * @param id the id to remove.
     * @return {@code true} if the source was found and removed.
     */
    public boolean removeById(UUID id) {
        if (id == null) {
            return false;
        }
        LightHandle target = byId.get(id);
        if (target == null) {
            return false;
        }
        removeInternal(target);
        return true;
    }

    /**
     * Remove every source.
     */
    public void clear() {
        int n = sources.size();
        LOGGER.debug("[GunLights] LightManager.clear() removing {} sources", n);
        for (Map.Entry<LightHandle, ILightSource> e : sources.entrySet()) {
            // lastPos is read here, not removed; all three maps are emptied together after the
            // loop. Every source gets onRemoved before the maps are cleared.
            Long packed = lastPos.get(e.getKey());
            if (packed != null) {
                LightPositionRegistry.remove(packed);
                pokeEngine(packed);
            }
            try {
                e.getValue().onRemoved();
            } catch (Throwable t) {
                LOGGER.warn("[GunLights] onRemoved() threw during clear: {}", t.toString());
            }
        }
        sources.clear();
        lastPos.clear();
        byId.clear();
        sanityHitCount = 0;
    }

    /** Current number of live sources. Informational only. */
    public int size() {
        return sources.size();
    }

    /**
     * Number of active (live, registered) light sources. Alias for {@link #size()}.
     */
    public int activeCount() {
        return sources.size();
    }

    /**
     * Counts sources that satisfy the filter.
     *
     * @param filter predicate; a null filter counts nothing.
     * @return the number of matching sources, or 0 if filter is null.
     */
    public int count(Predicate<ILightSource> filter) {
        if (filter == null) {
            return 0;
        }
        if (sources.isEmpty()) {
            return 0;
        }
        int n = 0;
        for (ILightSource s : sources.values()) {
            try {
                if (filter.test(s)) {
                    n++;
                }
            } catch (Throwable t) {
                LOGGER.warn("[GunLights] count() filter threw: {}", t.toString());
            }
        }
        return n;
    }

    /**
     * Shortcut for {@code count(s -> s.getType() == type)}.
     *
     * @param type the light source type to count.
     * @return the number of live sources with that type.
     */
    public int countByType(LightSourceType type) {
        if (type == null) {
            return 0;
        }
        return count(s -> s.getType() == type);
    }

    private void handleSanityLimit() {
        sanityHitCount++;
        // Warns on the 1st, 101st, 201st and later hits, spaced WARN_EVERY apart.
        if (sanityHitCount % WARN_EVERY == 1) {
            LOGGER.warn("[GunLights] LightManager sanity-limit hit: {} sources active (limit={}). "
                + "Some ILightSource implementation is likely leaking. Forcing cleanup.",
                sources.size(), SANITY_LIMIT);
        }
        // Force-tick to sweep any dead sources.
        tickSources();
        if (sources.size() >= SANITY_LIMIT) {
            // Still over the limit? Drop sources until half the limit is left to avoid wedging.
            int toRemove = sources.size() - (SANITY_LIMIT / 2);
            Iterator<Map.Entry<LightHandle, ILightSource>> it = sources.entrySet().iterator();
            while (it.hasNext() && toRemove > 0) {
                Map.Entry<LightHandle, ILightSource> e = it.next();
                LightHandle handle = e.getKey();
                Long packed = lastPos.remove(handle);
                if (packed != null) {
                    LightPositionRegistry.remove(packed);
                    pokeEngine(packed);
                }
                try {
                    // Exceptions from onRemoved are discarded here without logging.
                    e.getValue().onRemoved();
                } catch (Throwable ignored) {
                }
                byId.remove(handle.getId());
                it.remove();
                toRemove--;
            }
            LOGGER.warn("[GunLights] LightManager force-cleared, now {} sources left", sources.size());
        }
    }
}

package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.mojang.logging.LogUtils;
import com.tacz.guns.entity.EntityKineticBullet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;

/**
 * Spawns a {@link BulletTrailEmitter} for every client-side TACZ
 * projectile while it is alive and keeps its {@link LightHandle}
 * keyed by {@code Entity#getId}.
 *
 * <p><b>Gating order on EntityJoin:</b>
 * <ol>
 *   <li>Not client side → reject.</li>
 *   <li>Event entity is not a TACZ projectile → reject.</li>
 *   <li>Config: bullet lighting disabled → reject.</li>
 *   <li>API not ready → reject.</li>
 *   <li>Already tracked → reject.</li>
 *   <li>Config allows only tracer ammo and this kinetic bullet is not tracer ammo → reject.</li>
 *   <li>Current shot is silenced and tracers are not allowed for silenced shots → reject.</li>
 *   <li>Scaled tracer radius is ≤ 0 → reject.</li>
 * </ol>
 * If all gates pass, a {@link BulletTrailEmitter} is built, submitted to the
 * API, registered for sub-tick updates and cached by {@code Entity#getId}.
 *
 * <p><b>Detection:</b> {@code instanceof EntityKineticBullet} passes directly;
 * otherwise any entity type in the {@code tacz} namespace whose path contains
 * {@code "bullet"} is accepted.
 *
 * <p><b>Removal:</b> on {@link EntityLeaveLevelEvent} the emitter stamps its
 * final segment via {@link BulletTrailEmitter#onBulletGone}, is unregistered
 * with {@link GunsLightsAPI#unregisterSubTick}, and the handle is removed.
 *
 * <p><b>Periodic cleanup:</b> {@link #onClientTick} prunes dead-handle entries
 * every {@link #PURGE_INTERVAL_TICKS} ticks and unregisters finished emitters
 * from the sub-tick list.
 *
 * <p><b>Threading:</b> all Forge bus events run on the client thread, so
 * {@link #TRACKED} / {@link #EMITTERS} are plain {@link Int2ObjectOpenHashMap}s.
 */
@Mod.EventBusSubscriber(modid = "tacz_x_guns_lights_addon", value = Dist.CLIENT)
public final class BulletLightTracker {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code Entity#getId} → handle lookup table (used by purge / clear). */
    private static final Int2ObjectMap<LightHandle> TRACKED = new Int2ObjectOpenHashMap<>();

    /**
     * {@code entityId → BulletTrailEmitter} companion map. Needed by
     * {@link #onBulletTicked} to find the emitter for a ticked bullet.
     */
    private static final Int2ObjectMap<BulletTrailEmitter> EMITTERS = new Int2ObjectOpenHashMap<>();

    /** Periodic-cleanup interval ({@link #onClientTick}). */
    private static final int PURGE_INTERVAL_TICKS = 100; // ~5 s

    /**
     * Counts END-phase client ticks since the last purge. Reset by the purge and by clearAll.
     */
    private static int tickCounter = 0;

    private BulletLightTracker() {}

    /**
     * TACZ projectile check: {@code EntityKineticBullet} instances pass, as do
     * entity types in the {@code tacz} namespace whose path contains "bullet".
     */
    private static boolean isTaczBullet(Entity e) {
        if (e instanceof EntityKineticBullet) return true;
        // Fallback: registry-name sniff for TACZ entity types that are not kinetic bullets.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null) return false;
        if (!"tacz".equals(id.m_135827_())) return false;
        return id.m_135815_().contains("bullet");
    }

    // ============================================================
    // Event subscriptions (Forge bus)
    // ============================================================

    /**
     * Attach a light when a projectile enters the world. On success both maps
     * are populated.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only build lights for client-side joins.
        if (!event.getLevel().m_5776_()) return;

        Entity ent = event.getEntity();

        // 1. Check whether this is TACZ projectile
        if (!isTaczBullet(ent)) return;

        // 2. Config gate (cheap)
        if (!Config.BULLET_LIGHTING_ENABLED.get()) return;

        // 3. API gate
        if (!GunsLightsAPI.isReady()) return;

        // 4. Dedup — guard against double-registration.
        int entityId = ent.m_19879_();
        // Both maps are filled together on success, so checking TRACKED is enough to detect a
        // bullet that already has an emitter.
        if (TRACKED.containsKey(entityId)) return;

        // 4.5 Tracer-ammo-only gate. Only KineticBullet exposes isTracerAmmo().
        if (ent instanceof EntityKineticBullet bullet) {
            // Only kinetic bullets are filtered here. TACZ entities accepted by the registry-name
            // match skip this gate, even when the config asks for tracer ammo only.
            if (Config.BULLET_TRACER_ONLY_TRACER_AMMO.get() && !bullet.isTracerAmmo()) return;
        }

        // 4.6 Skip the tracer for a silenced shot unless the config allows it.
        if (SilencedShotTracker.currentShotIsSilenced() && !Config.tracerAllowedWhenSilenced()) return;

        // 5. Skip when the scaled tracer radius is ≤0.
        int sparkTtl = Config.BULLET_TRACER_TTL_TICKS.get();
        double step = Config.BULLET_TRACER_STEP_BLOCKS.get();
        // This gate uses the base config radius with only the global scale. Per-gun balance is
        // applied later inside the emitter, so a gun-scaled radius never disables a tracer here.
        int radius = Config.applyRadiusScale(Config.BULLET_TRACER_RADIUS.get());
        if (radius <= 0) return;

        // 6. Build the trail emitter.
        BulletTrailEmitter emitter = new BulletTrailEmitter(ent, sparkTtl, step, LightColor.ORANGE);
        // The emitter is built and spawned before anything is cached, so if spawn throws, both
        // maps stay untouched.
        LightHandle handle = GunsLightsAPI.spawn(emitter);

        // 7. Cache for later removal.
        TRACKED.put(entityId, handle);
        // Both maps share the same entity-id key. onEntityLeave and clearAll rely on this to drop
        // the pair together.
        EMITTERS.put(entityId, emitter);

        // 8. Register for sub-tick (per-frame) position updates.
        GunsLightsAPI.registerSubTick(emitter);

        LOGGER.debug("[GunLights] Trail emitter registered for bullet entityId={} (tracked={})",
            entityId, TRACKED.size());
    }

    /**
     * Despawn hook, called every time a projectile entity leaves the level.
     * Three steps:
     *
     * <ol>
     *   <li>{@link BulletTrailEmitter#onBulletGone()}: stamps the final segment
     *       and marks the emitter dead.</li>
     *   <li>{@link GunsLightsAPI#unregisterSubTick}: drops it from the sub-tick list.</li>
     *   <li>{@link LightHandle#remove}: removes the handle if it is still alive.</li>
     * </ol>
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_()) return;

        Entity ent = event.getEntity();
        if (!isTaczBullet(ent)) return;

        // The two lookups are independent, because the purge may already have dropped either
        // entry. The emitter is closed out first so its final segment and impact glow are stamped
        // even when no handle is cached.
        BulletTrailEmitter emitter = EMITTERS.remove(ent.m_19879_());
        if (emitter != null) {
            emitter.onBulletGone();
            GunsLightsAPI.unregisterSubTick(emitter);
        }
        LightHandle handle = TRACKED.remove(ent.m_19879_());
        // The handle may already be dead, for example after its TTL ran out. Only live handles are
        // removed.
        if (handle != null && handle.isAlive()) {
            handle.remove();
        }
    }

    /**
     * Per-bullet-tick trigger for trail sparks: forwards to the bullet's
     * emitter, which stamps sparks along the segment from its previous
     * position to the current one.
     *
     * <p>Liveness is not checked here; {@link #onEntityLeave} closes out and
     * unregisters the emitter when the bullet leaves the level.</p>
     */
    public static void onBulletTicked(Entity bullet) {
        if (!bullet.m_9236_().m_5776_()) return;
        // Cheap exit for a per-bullet-tick hot path when nothing is tracked.
        if (EMITTERS.isEmpty()) return; // short-circuit: no bullets in flight
        BulletTrailEmitter emitter = EMITTERS.get(bullet.m_19879_());
        if (emitter == null) return;
        emitter.onBulletTicked();
    }

    // ============================================================
    // Periodic cleanup
    // ============================================================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the interval is 100 ticks, not 200 callbacks.
        if (event.phase != TickEvent.Phase.END) return;
        // The silenced-shot tracker is ticked every tick, even when there's
        // no emitter map work to do.
        SilencedShotTracker.tick();
        // The purge runs on every 100th tick. At 20 ticks per second that is about every 5 s.
        if (++tickCounter < PURGE_INTERVAL_TICKS) return;
        tickCounter = 0;
        // With no tracked handles, the emitter map is not swept on this pass either.
        if (TRACKED.isEmpty()) return;

        purgeDead();
    }

    /**
     * Drop dead handles, and unregister and drop finished emitters.
     * Normally {@link #onEntityLeave} closes out; this catches anything it missed.
     */
    private static void purgeDead() {
        int removed = 0;
        // Iterator removal lets entries be deleted while iterating.
        var it1 = TRACKED.int2ObjectEntrySet().iterator();
        while (it1.hasNext()) {
            Int2ObjectMap.Entry<LightHandle> e = it1.next();
            LightHandle h = e.getValue();
            // Handles and emitters are pruned by separate conditions, so the two maps can differ
            // between purges.
            if (!h.isAlive()) {
                it1.remove();
                removed++;
            }
        }
        // Drop emitters whose sub-tick work is finished and unregister them
        // from the sub-tick list.
        var it2 = EMITTERS.int2ObjectEntrySet().iterator();
        while (it2.hasNext()) {
            Int2ObjectMap.Entry<BulletTrailEmitter> e = it2.next();
            BulletTrailEmitter emitter = e.getValue();
            // The emitter is unregistered before its entry is dropped, so it does not stay in the
            // sub-tick list after this map loses it.
            if (emitter.isSubTickFinished()) {
                GunsLightsAPI.unregisterSubTick(emitter);
                it2.remove();
            }
        }
        // The count covers dropped handles only, not dropped emitters.
        if (removed > 0) {
            LOGGER.debug("[GunLights] BulletLightTracker.purgeDead: removed {} stale entries (left={})",
                removed, TRACKED.size());
        }
    }

    // ============================================================
    // Public admin API
    // ============================================================

    /**
     * Force-remove all tracked lights and reset the tracker state.
     */
    public static void clearAll() {
        for (LightHandle h : TRACKED.values()) {
            if (h.isAlive()) h.remove();
        }
        TRACKED.clear();
        EMITTERS.clear();
        tickCounter = 0;

        // Clear the silenced-shot state and drop the cached per-gun balance
        // profiles so TACZ's gun data is re-read on the next projectile spawn.
        SilencedShotTracker.clear();
        // The gun-data cache is cleared so type and explosive flags are read again on the next
        // lookup.
        GunLightBalance.invalidate();
    }

}

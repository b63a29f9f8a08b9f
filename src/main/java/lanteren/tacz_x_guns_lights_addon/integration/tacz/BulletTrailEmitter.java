package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.mojang.logging.LogUtils;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.entity.EntityKineticBullet;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ISubTickLight;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

/**
 * {@link ILightSource} + {@link ISubTickLight} that chases one TACZ projectile
 * and stamps trail light sparks into {@link LightPositionRegistry}.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onSpawn}: resolves radii and stamps a head spark at the launch point.</li>
 *   <li>{@link #tick} / {@link #onBulletTicked}: a one-shot ray prediction of the
 *       first segment, then sparks every {@link #stepBlocks} blocks along the path
 *       travelled since the last stamp, plus a head spark at the bullet.</li>
 *   <li>{@link #onBulletGone}: bridges the final segment, stamps the impact glow
 *       and marks the emitter dead.</li>
 * </ul>
 */
public final class BulletTrailEmitter implements ILightSource, ISubTickLight {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Minimum spacing between consecutive spark stamps along a segment. */
    private static final double MIN_STEP = 0.25;

    /** Spark-count cap per stamped segment. */
    private static final int MAX_SPARKS_PER_TICK = 256;

    /**
     * One random id per emitter. It is returned by getId.
     */
    private final UUID id = UUID.randomUUID();
    private final Entity bullet;
    private final int sparkTtlTicks;
    private final double stepBlocks;
    private final LightColor color;

    /** Radius of the trail sparks, clamped to [1, 15]; -1 until resolved. */
    private int trailRadius = -1;

    /**
     * Radius of the head spark at the bullet's position: {@link #trailRadius}
     * plus {@link Config#BULLET_TRACER_HEAD_BONUS}, clamped, never below the trail.
     */
    private int headRadius = -1;

    // --- Tracking movement ---

    /** Position stamped last; null until the first stamp. */
    private @Nullable Vec3 prevPos;
    /** First stamp — stamp head only, don't bridge from a previous position. */
    private boolean firstTick = true;

    /**
     * "Carry" across segments: the part of the last segment that did not
     * reach a full {@link #stepBlocks} is kept here and counted into the
     * next segment, so spark spacing stays consistent.
     */
    private double carry = 0.0;

    // --- Predicted first segment ---

    /** Bullet position at spawn (launch point); null until {@link #onSpawn} ran with a level. */
    private @Nullable Vec3 spawnPos;

    /** Whether the prediction has been made; false means the next call will retry. */
    private boolean predicted = false;

    /**
     * Block intersection reported by ray prediction. Null means either the
     * prediction hasn't run or the ray missed.
     */
    private @Nullable Vec3 predictedHit;

    /** Maximum prediction length in blocks. */
    private static final double PREDICT_MAX_BLOCKS = 48.0;

    /** Minimum prediction length in blocks. */
    private static final double PREDICT_MIN_BLOCKS = 4.0;

    /** The LightHandle from GunsLightsAPI; null until {@link #onSpawn}. */
    private @Nullable LightHandle handle;

    /** Whether this emitter is finished. */
    private boolean dead = false;

    public BulletTrailEmitter(Entity bullet, int sparkTtlTicks, double stepBlocks, LightColor color) {
        this.bullet = bullet;
        // The TTL is at least 1 tick. The step is at least MIN_STEP, so a configured step of 0.1
        // becomes 0.25, which bounds sparks per block.
        this.sparkTtlTicks = Math.max(1, sparkTtlTicks);
        this.stepBlocks = Math.max(MIN_STEP, stepBlocks);
        this.color = color;
    }

    // ============================================================
    // Radius resolution (gun-type scaling)
    // ============================================================

    /** Clamp to the [1, 15] band. */
    private static int clampRadius(int radius) {
        // For example, 20 becomes 15, and 0 or -3 becomes 1.
        return Math.max(1, Math.min(15, radius));
    }

    /**
     * Resolve trail/head radius via {@link GunLightBalance}, falling back
     * to base config values when the projectile has no associated gun.
     *
     * <p>Short-circuits once resolved from a real gun id; until then it is
     * recomputed on every call, so a gun id that becomes available later
     * is still picked up.</p>
     *
     * @return true if radius was derived from a real gun id
     *     (false → fallback base, retried on the next call).
     */
    private boolean ensureRadii() {
        // Already settled from a real gun.
        if (trailRadius > 0 && resolvedFromGun) return true;

        // Non-kinetic TACZ entities have no gun id and always get the neutral profile.
        @Nullable ResourceLocation gunId = null;
        if (bullet instanceof EntityKineticBullet kinetic) {
            gunId = kinetic.getGunId();
            // Treat the empty gun id as "no gun".
            if (gunId != null && gunId.equals(DefaultAssets.EMPTY_GUN_ID)) {
                // EMPTY_GUN_ID is normalised to null. This keeps resolvedFromGun false, so
                // resolution is retried on later calls.
                gunId = null;
            }
        }

        int previousTrail = trailRadius;
        // The base is re-read on every unresolved call, so config changes apply until a gun id
        // settles the radii.
        int base = Config.BULLET_TRACER_RADIUS.get();
        int resolved = GunLightBalance.tracerRadius(gunId, base);
        trailRadius = clampRadius(resolved);
        // The head is never smaller than the trail. Trail 12 with bonus 5 gives 15, the clamp.
        // Trail 12 with bonus -3 gives 12, not 9.
        headRadius = Math.max(
            clampRadius(trailRadius + Config.BULLET_TRACER_HEAD_BONUS.get()),
            trailRadius);

        resolvedFromGun = (gunId != null);
        // Logs only when a gun id upgrades an earlier fallback radius, not on the first
        // resolution.
        if (resolvedFromGun && previousTrail > 0) {
            LOGGER.debug("[GunLights] BulletTrailEmitter radii resolved from gun={} bullet entityId={} "
                    + "trail {} -> {} head={}",
                gunId, bullet.m_19879_(), previousTrail, trailRadius, headRadius);
        }
        return resolvedFromGun;
    }

    /** Set once {@link #ensureRadii()} successfully read a non-empty gun id. */
    private boolean resolvedFromGun = false;

    // ============================================================
    // ILightSource
    // ============================================================

    @Override public UUID getId() { return id; }

    @Override
    public LightSourceType getType() {
        return LightSourceType.TRACER;
    }

    @Override
    public Vec3 getPosition() {
        if (bullet.m_6084_() && !bullet.m_213877_()) {
            return bullet.m_20182_();
        }
        // Once the bullet is gone, fall back to the last stamped position.
        return prevPos != null ? prevPos : Vec3.f_82478_;
    }

    @Override
    public int getLightLevel() {
        // Light comes from the stamped sparks, not from the source's own level.
        return 0;
    }

    @Override public LightColor getColor() { return color; }

    @Override public int getRemainingTicks() { return dead ? 0 : -1; }

    @Override
    public void onSpawn(LightHandle handle) {
        this.handle = handle;
        // Resolve trail/head radius from the gun this bullet was fired from;
        // later calls retry if no gun id is available yet.
        ensureRadii();

        // Spawn-position trail: stamp one head spark at the bullet's current position.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a level, spawnPos stays null. Prediction then never runs, neverMoved is false,
        // and the first stamp is head-only.
        if (level != null) {
            spawnPos = bullet.m_20182_();
            // headRadius is already at least 1 here, because ensureRadii ran just above.
            stamp(level.m_5518_(), spawnPos, headRadius);
            prevPos = spawnPos;
            firstTick = false;
        }
        LOGGER.debug("[GunLights] BulletTrailEmitter spawn id={} bullet entityId={} trail={} head={} gunResolved={}",
            handle.getId(), bullet.m_19879_(), trailRadius, headRadius, resolvedFromGun);
    }

    @Override
    public boolean tick() {
        if (dead) return true;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Returning false keeps the emitter alive while there is no level.
        if (level == null) return false;

        LevelLightEngine engine = level.m_5518_();
        // Sampled before prediction and stamping, so one call uses a single alive/gone decision.
        boolean bulletGone = !bullet.m_6084_() || bullet.m_213877_();

        // Retry radius resolution until a real gun id resolves.
        ensureRadii();

        // One-shot ray prediction of the first segment (retried until the
        // bullet has a velocity).
        predictFirstSegment(level, engine);

        Vec3 cur = bullet.m_20182_();
        if (bulletGone) {
            // A bullet removed at its launch point gets neither a bridge segment nor an impact
            // glow.
            if (neverMoved()) {
                // No real movement → nothing new to add.
                dead = true;
                return true;
            }
            // Bridge last segment + impact glow.
            stampSegmentTo(engine, cur);
            stampImpact(engine, cur);
            dead = true;
            return true;
        }
        stampSegmentTo(engine, cur);
        return false;
    }

    @Override
    public void onRemoved() {
        LOGGER.debug(
            "[GunLights] BulletTrailEmitter removed id={} (bullet entityId={})",
            handle != null ? handle.getId() : "<none>", bullet.m_19879_());
    }

    @Override
    public @Nullable Integer getAttachedEntityId() {
        return bullet.m_19879_();
    }

    // ============================================================
    // Internals
    // ============================================================

    /**
     * Place sparks along the segment {@code from → to} spaced
     * {@link #stepBlocks} apart. The first spark is one step in (minus the
     * carried offset), not at {@code from}.
     *
     * <p><b>Carry:</b> the previous segment's leftover {@link #carry} is
     * counted into this segment, and this segment's leftover becomes the
     * new carry. If the spark cap is exceeded the carry is reset to 0.
     *
     * <p>A zero-length segment returns immediately and leaves carry as is.
     *
     * <p>Consecutive sparks in the same block are stamped only once.
     */
    private void spawnSparksAlong(LevelLightEngine engine, Vec3 from, Vec3 to) {
        double dist = from.m_82554_(to);
        if (dist <= 0) return;

        // Example: step 1.0, carry 0.4, dist 2.3. Available is 2.7, so there are 2 steps at
        // offsets 0.6 and 1.6. The new carry is 0.7.
        double available = dist + carry;
        int steps = (int) (available / stepBlocks);

        // Not a whole step yet: accumulate into carry and wait.
        if (steps <= 0) {
            // Carry stays below one step here, so the next segment's first spark lands at step -
            // carry.
            carry = available;
            return;
        }

        int emitted = Math.min(steps, MAX_SPARKS_PER_TICK);
        double dx = (to.f_82479_ - from.f_82479_) / dist;
        double dy = (to.f_82480_ - from.f_82480_) / dist;
        double dz = (to.f_82481_ - from.f_82481_) / dist;

        // Only back-to-back duplicates are skipped. A block revisited later in the same segment is
        // stamped again.
        long lastPacked = Long.MIN_VALUE; // only skip strictly identical packed positions
        for (int i = 1; i <= emitted; i++) {
            double offset = i * stepBlocks - carry;
            if (offset < 0) continue;          // still inside the carried part
            if (offset > dist) break;          // past the end of this segment

            double x = from.f_82479_ + dx * offset;
            double y = from.f_82480_ + dy * offset;
            double z = from.f_82481_ + dz * offset;

            // Math.floor rather than a cast, so negative coordinates map to the right block: -0.5
            // maps to -1, not 0.
            long packed = BlockPos.m_121882_(
                (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (packed == lastPacked) continue;
            lastPacked = packed;

            putSpark(engine, packed, trailRadius);
        }

        // Capped → carry resets to 0; otherwise the leftover past the last
        // whole step is carried into the next segment.
        carry = (steps <= MAX_SPARKS_PER_TICK) ? available - steps * stepBlocks : 0;
    }

    /**
     * Impact glow: a single extra spark at {@code pos} with radius
     * head_radius + {@link Config#BULLET_IMPACT_BONUS} and TTL
     * min(20, sparkTtl × 2). Skipped when the bonus is ≤ 0.
     */
    private void stampImpact(LevelLightEngine engine, Vec3 pos) {
        int bonus = Config.BULLET_IMPACT_BONUS.get();
        if (bonus <= 0) return;
        long packed = BlockPos.m_121882_(
            (int) Math.floor(pos.f_82479_),
            (int) Math.floor(pos.f_82480_),
            (int) Math.floor(pos.f_82481_));
        // Clamped to 15, so a large bonus cannot exceed the light range.
        int radius = clampRadius(headRadius + bonus);
        // TTL example: sparkTtl 4 gives 8, and sparkTtl 15 gives 20, the cap.
        int ttl = Math.min(20, sparkTtlTicks * 2);
        // The light engine re-checks a block only when the registry reports a change.
        if (LightPositionRegistry.putSpark(packed, radius, ttl)) {
            engine.m_7174_(BlockPos.m_122022_(packed));
        }
    }

    /** Stamp one spark at {@code pos}: TTL {@link #sparkTtlTicks}, radius {@code radius}. */
    private void stamp(LevelLightEngine engine, Vec3 pos, int radius) {
        long packed = BlockPos.m_121882_(
            (int) Math.floor(pos.f_82479_),
            (int) Math.floor(pos.f_82480_),
            (int) Math.floor(pos.f_82481_));
        putSpark(engine, packed, radius);
    }

    /** Route one spark into the registry; when it reports a change, re-check the block's light. */
    private void putSpark(LevelLightEngine engine, long packed, int radius) {
        if (LightPositionRegistry.putSpark(packed, radius, sparkTtlTicks)) {
            engine.m_7174_(BlockPos.m_122022_(packed));
        }
    }

    // ============================================================
    // Public accessors
    // ============================================================

    public Entity getBullet() { return bullet; }

    /** Trail radius. */
    public int getTrailRadius() { return trailRadius; }

    /** Head radius (the one placed at the bullet's exact position). */
    public int getHeadRadius() { return headRadius; }

    // ============================================================
    // ISubTickLight — sub-tick smooth position
    // ============================================================

    /**
     * Interpolated bullet position for the given partial tick. Returns null
     * once the bullet is gone or the emitter is dead.
     */
    @Override
    public Vec3 getSubTickPosition(float partialTick) {
        // Returns null despite having no nullable annotation. Callers must handle it.
        if (dead || !bullet.m_6084_() || bullet.m_213877_()) return null;
        return new Vec3(
            Mth.m_14139_(partialTick, bullet.f_19854_, bullet.m_20185_()),
            Mth.m_14139_(partialTick, bullet.f_19855_, bullet.m_20186_()),
            Mth.m_14139_(partialTick, bullet.f_19856_, bullet.m_20189_()));
    }

    @Override
    public int getSubTickRadius() {
        return headRadius;
    }

    @Override
    public boolean isSubTickFinished() {
        // Reports finished as soon as the bullet is dead, even before onBulletGone ran. This lets
        // the periodic purge unregister emitters whose leave event was missed.
        return dead || !bullet.m_6084_() || bullet.m_213877_();
    }

    /**
     * Trail spark stamping driven by the bullet's tick: stamps the segment
     * from {@code prevPos} to {@code bullet.m_20182_()}, one spark every
     * {@link #stepBlocks} blocks.
     *
     * <p>Unlike {@link #tick()}, this path does not check whether the
     * bullet is still alive; death is handled by
     * {@link BulletLightTracker#onEntityLeave}, which calls
     * {@link #onBulletGone()}.</p>
     */
    public void onBulletTicked() {
        if (dead) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        LevelLightEngine engine = level.m_5518_();
        // Predict before stamping the first real segment.
        predictFirstSegment(level, engine);
        stampSegmentTo(engine, bullet.m_20182_());
    }

    /**
     * Called from {@link BulletLightTracker#onEntityLeave} when the bullet
     * despawns. Bridges the final segment + impact glow and marks the
     * emitter dead so subsequent calls are no-ops.
     */
    public void onBulletGone() {
        if (dead) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a level, the emitter is marked dead with no final stamp.
        if (level == null) {
            dead = true;
            return;
        }
        LevelLightEngine engine = level.m_5518_();

        // Last chance for the radius to resolve from a gun id.
        ensureRadii();

        // Predict before stamping the bridge segment.
        predictFirstSegment(level, engine);

        // Same guard as in tick: a bullet that never left its launch point gets no bridge and no
        // impact.
        if (!neverMoved()) {
            Vec3 cur = bullet.m_20182_();
            stampSegmentTo(engine, cur);
            stampImpact(engine, cur);
        }

        dead = true;
    }

    // ============================================================
    // First-segment ray prediction
    // ============================================================

    /**
     * Ray prediction from {@code spawnPos} along the bullet's velocity, with
     * a length of the speed clamped to [{@link #PREDICT_MIN_BLOCKS},
     * {@link #PREDICT_MAX_BLOCKS}]. Sparks are stamped from spawnPos to the
     * hit location (plus an impact glow there), or to the ray's end on a miss.
     *
     * <p>Runs once; while there is no spawn position or the bullet has no
     * velocity yet it returns false and is retried on the next call.</p>
     */
    private boolean predictFirstSegment(ClientLevel level, LevelLightEngine engine) {
        if (predicted) return true;
        if (spawnPos == null) return false;
        Vec3 vel = bullet.m_20184_();
        double speed = vel.m_82553_();
        // The threshold also avoids dividing by a near-zero speed in reach / speed below.
        if (speed < 1e-4) {
            // No velocity yet; retry next call.
            return false;
        }
        // From here on, prediction never retries, whether the ray hits or misses.
        predicted = true;

        // Clamp the predicted length to [PREDICT_MIN, PREDICT_MAX].
        double reach = Math.max(PREDICT_MIN_BLOCKS, Math.min(PREDICT_MAX_BLOCKS, speed));
        // vel.m_82490_(reach / speed) is the unit direction times reach.
        Vec3 end = spawnPos.m_82549_(vel.m_82490_(reach / speed));

        // Only block colliders stop the ray. Fluids are ignored, and the bullet is the context
        // entity.
        ClipContext ctx = new ClipContext(
            spawnPos, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            bullet);
        BlockHitResult hit = level.m_45547_(ctx);

        Vec3 stop;
        if (hit.m_6662_() == HitResult.Type.MISS) {
            stop = end;  // full ray filled
        } else {
            stop = hit.m_82450_();   // predicted block entry point
            // predictedHit is set only on a hit, so a miss gets no impact glow here.
            predictedHit = stop;
        }

        // Fill spawnPos → stop with trail sparks + head spark at stop (+ impact
        // glow on a hit), then continue the regular stamping from stop.
        ensureRadii();
        spawnSparksAlong(engine, spawnPos, stop);
        stamp(engine, stop, headRadius);
        if (predictedHit != null) {
            stampImpact(engine, predictedHit);
        }
        // The next stamp bridges from the predicted stop to the bullet's current position,
        // wherever that is.
        prevPos = stop;
        firstTick = false;
        LOGGER.debug("[GunLights] BulletTrailEmitter predicted bullet entityId={} speed={} reach={} hit={}",
            bullet.m_19879_(),
            String.format(Locale.ROOT, "%.1f", speed),
            String.format(Locale.ROOT, "%.1f", reach),
            predictedHit != null);
        return true;
    }

    /** True if the bullet is still at {@link #spawnPos}. */
    private boolean neverMoved() {
        // The threshold 1e-6 is squared distance, about 0.001 blocks. With no spawn position, this
        // always reports false.
        return spawnPos != null && bullet.m_20182_().m_82557_(spawnPos) < 1e-6;
    }

    // ============================================================
    // stampSegmentTo — shared stamping logic
    // ============================================================

    /**
     * Stamp sparks along {@code prevPos} → {@code cur} plus a head spark at
     * {@code cur}, then advance {@code prevPos}. On the first stamp (or
     * without a previous position) only the head spark is stamped.
     */
    private void stampSegmentTo(LevelLightEngine engine, Vec3 cur) {
        // Make sure the radii are resolved before stamping.
        ensureRadii();
        // firstTick is already false after an onSpawn that had a level. The head-only path mainly
        // serves emitters that spawned without one.
        if (firstTick || prevPos == null) {
            stamp(engine, cur, headRadius);
            firstTick = false;
        } else {
            spawnSparksAlong(engine, prevPos, cur);
            // Bullet's current exact position gets the head_radius spark.
            stamp(engine, cur, headRadius);
        }
        // prevPos advances on both paths, so the next segment starts at this head spark.
        prevPos = cur;
    }

}

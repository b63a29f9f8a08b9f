package lanteren.tacz_x_guns_lights_addon.api.builtin;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;

/**
 * Built-in {@link ILightSource} backed by
 * {@link lanteren.tacz_x_guns_lights_addon.api.builder.LightSourceBuilder} or by
 * the {@link #SimpleLightSource(LightSourceType, BlockPos, int, LightColor, int)}
 * constructor. Handles TTL and entity-follow behaviour.
 */
public class SimpleLightSource implements ILightSource {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Grace period before a missing entity causes removal. */
    private static final int ENTITY_RESOLVE_GRACE_TICKS = 4;

    private final UUID id;
    private final LightSourceType type;
    /**
     * Not final because tick() moves it to the attached entity's position.
     */
    private Vec3 pos;
    private final int level;
    private final LightColor color;
    private final int durationTicks;
    private final float radius;
    @Nullable private final Integer attachedEntityId;

    private int ticksLived = 0;
    private int entityResolveAttempts = 0;
    private boolean dead = false;

    /** Fully-parameterized constructor. Used by the light source builder. */
    public SimpleLightSource(
        @Nullable UUID id,
        LightSourceType type,
        Vec3 initialPos,
        int level,
        LightColor color,
        int durationTicks,
        float radius,
        @Nullable Integer attachedEntityId) {

        // A null id, position or colour falls back to a default. The type is stored as given, even
        // when it is null.
        this.id = id != null ? id : UUID.randomUUID();
        this.type = type;
        this.pos = initialPos != null ? initialPos : Vec3.f_82478_;
        // Clamped here as well because this constructor is public and can be called without the
        // builder.
        this.level = Math.max(0, Math.min(15, level));
        this.color = color != null ? color : LightColor.WHITE;
        this.durationTicks = durationTicks;
        this.radius = radius;
        this.attachedEntityId = attachedEntityId;
    }

    /** Convenience constructor with the default radius. */
    public SimpleLightSource(
        LightSourceType type,
        Vec3 initialPos,
        int level,
        LightColor color,
        int durationTicks,
        @Nullable Integer attachedEntityId) {
        this(null, type, initialPos, level, color, durationTicks, -1f, attachedEntityId);
    }

    /** Block-position constructor; the light sits at the block centre. */
    public SimpleLightSource(
        LightSourceType type,
        BlockPos initialPos,
        int level,
        LightColor color,
        int durationTicks) {
        this(null, type,
            initialPos != null ? Vec3.m_82512_(initialPos) : Vec3.f_82478_,
            level, color, durationTicks, -1f, null);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public LightSourceType getType() {
        return type;
    }

    @Override
    public Vec3 getPosition() {
        return pos;
    }

    @Override
    public int getLightLevel() {
        return level;
    }

    @Override
    public LightColor getColor() {
        return color;
    }

    @Override
    public float getRadius() {
        // A negative radius means the radius is derived from the level. For example, level 12 with
        // radius -1 gives 12.0.
        return radius < 0 ? level : radius;
    }

    @Override
    public int getRemainingTicks() {
        // Any negative duration reports -1 (indefinite). Otherwise the result never goes below 0.
        // For example, duration 5 after 3 ticks gives 2.
        if (durationTicks < 0) return -1;
        int left = durationTicks - ticksLived;
        return Math.max(0, left);
    }

    @Override
    @Nullable
    public Integer getAttachedEntityId() {
        return attachedEntityId;
    }

    @Override
    public void onSpawn(LightHandle handle) {
        LOGGER.debug("[GunLights] SimpleLightSource spawn id={} type={} pos={} level={} ttl={} radius={} entId={}",
            id, type, pos, level, durationTicks, getRadius(), attachedEntityId);
    }

    @Override
    public boolean tick() {
        // Once dead, the counter stops and true keeps being returned, so removal can happen on any
        // later tick.
        if (dead) return true;
        ticksLived++;

        // The position is refreshed before the expiry check, so the final tick still follows the
        // entity. While the entity is missing, the last known position is kept.
        if (attachedEntityId != null) {
            Vec3 entPos = resolveAttachedEntity();
            if (entPos != null) {
                pos = entPos;
            }
        }

        // Only positive durations expire. With duration 2, the first tick returns false and the
        // second returns true. A duration of 0 or below lives until the entity is lost or the
        // source is removed.
        if (durationTicks > 0 && ticksLived >= durationTicks) {
            LOGGER.debug("[GunLights] SimpleLightSource expired id={} pos={}", id, pos);
            dead = true;
        }

        // True means the source should be removed.
        return dead;
    }

    @Override
    public void onRemoved() {
        // Log that the light source has been dropped from the registry.
        LOGGER.debug("[GunLights] SimpleLightSource removed id={} type={} ticksLived={}",
            id, type, ticksLived);
    }

    /**
     * Resolve the current world position of the attached entity, marking the
     * source dead after a grace period of missing ticks.
     */
    @Nullable
    private Vec3 resolveAttachedEntity() {
        if (attachedEntityId == null) return null;
        Minecraft mc = Minecraft.m_91087_();
        // With no client level nothing is counted, so time without a level does not use up the
        // grace period.
        if (mc.f_91073_ == null) return null;

        Entity ent = mc.f_91073_.m_6815_(attachedEntityId);
        if (ent == null) {
            entityResolveAttempts++;
            // Misses must be consecutive. Any tick that finds the entity resets the counter, and
            // the fifth miss in a row, which exceeds ENTITY_RESOLVE_GRACE_TICKS, marks the source
            // dead.
            if (entityResolveAttempts > ENTITY_RESOLVE_GRACE_TICKS) {
                LOGGER.debug("[GunLights] SimpleLightSource id={}: attached entity {} not found after {} attempts, marking dead",
                    id, attachedEntityId, entityResolveAttempts);
                dead = true;
            }
            return null;
        }
        entityResolveAttempts = 0;
        return ent.m_146892_();
    }

    /** Ticks elapsed since {@link #tick()} started counting. */
    public int getTicksLived() {
        return ticksLived;
    }

    /** The configured TTL in ticks (may be -1 for indefinite). */
    public int getDurationTicks() {
        return durationTicks;
    }

    /** True once the source has expired or lost its attached entity. */
    public boolean isDead() {
        return dead;
    }
}

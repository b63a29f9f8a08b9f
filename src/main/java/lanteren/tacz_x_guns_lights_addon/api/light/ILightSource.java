package lanteren.tacz_x_guns_lights_addon.api.light;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Description of a dynamic light source.
 * <p>
 * Implementations must not perform heavy operations inside {@link #tick()}.
 */
public interface ILightSource {

    /** Unique ID of this source. */
    UUID getId();

    /** Semantic category of the source. */
    LightSourceType getType();

    /** World-space position of the light. */
    Vec3 getPosition();

    /** Block position derived from {@link #getPosition()}. */
    default BlockPos getBlockPos() {
        Vec3 p = getPosition();
        return BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    /** Vanilla dynamic light intensity (0..15). */
    int getLightLevel();

    /** Optional colour of the light. */
    default LightColor getColor() {
        return LightColor.WHITE;
    }

    /**
     * Nominal radius (in blocks). Default derived from {@link #getLightLevel()}.
     */
    default float getRadius() {
        // Defaults the radius to the light level, so level 12 gives a 12-block radius. Override
        // when the visual reach differs.
        return getLightLevel();
    }

    /** Number of ticks left. A negative value means persistent. */
    int getRemainingTicks();

    /** True when this source never expires on its own — must be removed manually. */
    default boolean isPersistent() {
        // Zero counts as not persistent. Only a negative count opts out of expiry.
        return getRemainingTicks() < 0;
    }

    /**
     * Called immediately after spawn. Default implementation ignores the handle.
     */
    default void onSpawn(LightHandle handle) {
        // no-op by default
    }

    /**
     * Return {@code true} if this source is still alive, {@code false} — to remove.
     */
    boolean tick();

    /** Called once when the source is removed. */
    default void onRemoved() {
        // no-op by default
    }

    /**
     * Whether this source should be rendered for a given observation point.
     * The default implementation returns {@code true} within 128 blocks.
     */
    default boolean shouldRender(Vec3 cameraPos) {
        // Compares against 128 squared (16384), so a point exactly 128 blocks away is not
        // rendered.
        return cameraPos.m_82557_(getPosition()) < 128.0D * 128.0D;
    }

    /**
     * Entity ID this source is attached to, or {@code null} if none.
     */
    @Nullable
    default Integer getAttachedEntityId() {
        return null;
    }
}

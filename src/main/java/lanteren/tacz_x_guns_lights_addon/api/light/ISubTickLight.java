package lanteren.tacz_x_guns_lights_addon.api.light;

import net.minecraft.world.phys.Vec3;

/**
 * Light whose position can be updated between ticks, at render-frame rate.
 *
 * <p>Intended for emitters that move rapidly (bullets, projectiles) where
 * dropouts between ticks are noticeable.
 * {@link lanteren.tacz_x_guns_lights_addon.core.SubTickLightDriver} polls all
 * registered {@link ISubTickLight} sources on render ticks (throttled) and
 * publishes their positions as per-frame lights.
 *
 * <p>The source lifecycle is managed by the source itself — the driver only
 * stores a working list; {@link #isSubTickFinished()} tells it when to prune.
 */
public interface ISubTickLight {
    /** World position for this frame. */
    Vec3 getSubTickPosition(float partialTick);

    /** Target light level for the spot. Return {@code 0} or less to skip this frame. */
    int getSubTickRadius();

    /** When {@code true}, the light is removed from the driver at the next frame. */
    boolean isSubTickFinished();
}

package lanteren.tacz_x_guns_lights_addon.api.builder;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.api.builtin.SimpleLightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;

/**
 * Fluent builder for {@link SimpleLightSource}. Exposed through
 * {@link lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI#builder()}.
 */
public final class LightSourceBuilder {

    /**
     * Defaults are CUSTOM type, position Vec3.f_82478_, level 10, white, a two-tick lifetime and
     * no entity. A radius of -1 makes the source use its light level as the radius.
     */
    private LightSourceType type = LightSourceType.CUSTOM;
    private Vec3 position = Vec3.f_82478_;
    private int level = 10;
    private LightColor color = LightColor.WHITE;
    private int lifetimeTicks = 2;
    private float radius = -1f;
    @Nullable private Integer attachedEntityId = null;

    public LightSourceBuilder() {}

    public LightSourceBuilder type(LightSourceType type) {
        this.type = type;
        return this;
    }

    public LightSourceBuilder at(Vec3 position) {
        this.position = position;
        return this;
    }

    public LightSourceBuilder at(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        return this;
    }

    public LightSourceBuilder level(int level) {
        // Clamped to 0..15. For example, 20 becomes 15 and -3 becomes 0.
        this.level = Math.max(0, Math.min(15, level));
        return this;
    }

    public LightSourceBuilder color(LightColor color) {
        this.color = color;
        return this;
    }

    /** Lifetime in client ticks. {@code >0} = tick-based; {@code -1} = indefinite. */
    public LightSourceBuilder duration(int ticks) {
        // Not validated here. Any negative value never expires. A value of 0 also never expires by
        // time, but it reports 0 remaining ticks.
        this.lifetimeTicks = ticks;
        return this;
    }

    public LightSourceBuilder radius(float radius) {
        this.radius = radius;
        return this;
    }

    /** Follow this entity every tick. Position updates automatically. */
    public LightSourceBuilder attachedTo(int entityId) {
        this.attachedEntityId = entityId;
        return this;
    }

    /** Detach the light from any entity (useful when reusing a builder). */
    public LightSourceBuilder detached() {
        this.attachedEntityId = null;
        return this;
    }

    /** Construct the light source and register it in one call. */
    public LightHandle spawn() {
        // Throws IllegalStateException if the API has not been bootstrapped.
        return GunsLightsAPI.spawn(build());
    }

    /** Build a light source without registering it. */
    public ILightSource build() {
        // Each build draws a new random UUID, so reusing a builder yields distinct sources.
        return new SimpleLightSource(
            UUID.randomUUID(),
            type, position, level, color, lifetimeTicks, radius, attachedEntityId);
    }
}

package lanteren.tacz_x_guns_lights_addon.api;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import lanteren.tacz_x_guns_lights_addon.api.builder.LightSourceBuilder;
import lanteren.tacz_x_guns_lights_addon.api.light.ILightSource;
import lanteren.tacz_x_guns_lights_addon.api.light.ISubTickLight;
import lanteren.tacz_x_guns_lights_addon.api.light.LightHandle;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;
import lanteren.tacz_x_guns_lights_addon.core.SubTickLightDriver;
import lanteren.tacz_x_guns_lights_addon.internal.LightManager;

/**
 * Public entry point for the TaCZ x Guns Lights Addon dynamic light API.
 *
 * <p>Usage:
 * <pre>{@code
 * LightHandle h = GunsLightsAPI.builder()
 *     .at(player.position())
 *     .level(12)
 *     .color(LightColor.WHITE)
 *     .duration(2)
 *     .radius(12f)
 *     .spawn();
 * }</pre>
 *
 * <p>The API is bootstrapped during {@code FMLClientSetupEvent} by calling
 * {@link #bootstrap(lanteren.tacz_x_guns_lights_addon.internal.LightManager)}
 * from {@code LightApiBootstrap}. Calling {@link #spawn(ILightSource)} before
 * bootstrap will throw an {@link IllegalStateException}.
 */
public final class GunsLightsAPI {

    /**
     * Set once by bootstrap and never reset; null means the API is not bootstrapped yet.
     */
    @Nullable
    private static LightManager manager;

    private GunsLightsAPI() {}

    /** Internal hook used by bootstrap code; not part of the public API. */
    public static void bootstrap(LightManager mgr) {
        // A second bootstrap throws instead of replacing the first manager.
        if (manager != null) {
            throw new IllegalStateException("GunsLightsAPI is already initialized");
        }
        manager = mgr;
    }

    /** @return true once the light manager has been bootstrapped. */
    public static boolean isReady() {
        return manager != null;
    }

    /** Fluent builder to construct a {@link ILightSource}. */
    public static LightSourceBuilder builder() {
        return new LightSourceBuilder();
    }

    /** Register a fully-built light source. */
    public static LightHandle spawn(ILightSource source) {
        // Unlike the remove, clear and count methods, spawning before bootstrap throws
        // IllegalStateException rather than doing nothing.
        return requireManager().register(source);
    }

    /** Remove every light that matches the given type. */
    public static void removeAll(LightSourceType type) {
        // Before bootstrap this is a silent no-op, as are the other removal and clear calls.
        if (manager == null) return;
        manager.removeAll(s -> s.getType() == type);
    }

    /** Remove every light matching the given predicate. */
    public static void removeAll(Predicate<ILightSource> predicate) {
        if (manager == null) return;
        manager.removeAll(predicate);
    }

    /** Remove every active light source. */
    public static void clear() {
        if (manager == null) return;
        manager.clear();
    }

    /** Register a sub-tick light source. */
    public static void registerSubTick(ISubTickLight source) {
        // Sub-tick sources go straight to SubTickLightDriver and never touch the manager, so these
        // three calls work before bootstrap too.
        SubTickLightDriver.register(source);
    }

    /** Unregister a previously registered sub-tick source. */
    public static void unregisterSubTick(ISubTickLight source) {
        SubTickLightDriver.unregister(source);
    }

    /** Number of active sub-tick sources. */
    public static int getSubTickCount() {
        return SubTickLightDriver.activeCount();
    }

    /** Number of currently active light sources. */
    public static int getActiveCount() {
        // Reports 0 before bootstrap instead of throwing.
        return manager == null ? 0 : manager.size();
    }

    /** Number of active light sources of a particular type. */
    public static int getActiveCount(LightSourceType type) {
        return manager == null ? 0 : manager.count(s -> s.getType() == type);
    }

    /**
     * Shared guard for calls that must not silently do nothing.
     */
    private static LightManager requireManager() {
        if (manager == null) {
            throw new IllegalStateException(
                "GunsLightsAPI is not initialized yet. Did you call LightApiBootstrap.init() in client setup?");
        }
        return manager;
    }
}

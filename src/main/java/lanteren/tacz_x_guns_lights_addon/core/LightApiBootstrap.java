package lanteren.tacz_x_guns_lights_addon.core;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.internal.LightManager;

/**
 * API bootstrap. Binds the {@link LightManager} implementation to the
 * {@link GunsLightsAPI} facade.
 */
public final class LightApiBootstrap {

    private static final Logger LOGGER = LogUtils.getLogger();

    private LightApiBootstrap() {}

    /**
     * Registers the implementation in the facade. Idempotent — repeated calls
     * are ignored.
     */
    public static synchronized void init() {
        // Synchronized, so two concurrent callers cannot both see isReady() as false and bind
        // twice.
        if (GunsLightsAPI.isReady()) {
            LOGGER.debug("[GunLights] LightApiBootstrap.init() called twice — ignored");
            return;
        }
        GunsLightsAPI.bootstrap(LightManager.get());
        LOGGER.info("[GunLights] GunsLightsAPI initialized.");
    }

    /** Whether GunsLightsAPI is ready to be used (after {@link #init()}). */
    public static boolean isInitialized() {
        return GunsLightsAPI.isReady();
    }
}

/*
 * Sets up the addon when the mod loads: the common config and the server-side lifecycle,
 * muzzle-flash and bullet-light handlers are registered on every distribution. On a client, it
 * also registers the lifecycle handler, the client setup listener and the client config. Client
 * setup bootstraps the light API once on the main thread and logs a warning when Starlight is
 * loaded. On client logout, or when a level passing the m_5776_ check unloads, the client handler
 * wipes all light state held by the API, the tacz integration trackers, the position registry and
 * the sub-tick driver.
 */
package lanteren.tacz_x_guns_lights_addon;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.client.ClientConfigRegistration;
import lanteren.tacz_x_guns_lights_addon.core.LightApiBootstrap;
import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;
import lanteren.tacz_x_guns_lights_addon.core.SubTickLightDriver;
import lanteren.tacz_x_guns_lights_addon.integration.tacz.BulletLightTracker;
import lanteren.tacz_x_guns_lights_addon.integration.tacz.MuzzleFlashHandler;
import lanteren.tacz_x_guns_lights_addon.server.ServerLifecycleEvents;

/**
 * Main mod entry point for TaCZ x Guns Lights Addon.
 *
 * <p>Registers the common config on every distribution; on the client it also
 * registers the lifecycle handlers, the client setup listener and the client config.
 */
@Mod(TaczXGunsLightsAddon.MOD_ID)
public final class TaczXGunsLightsAddon {

    public static final String MOD_ID = "tacz_x_guns_lights_addon";
    private static final String STARLIGHT_MOD_ID = "starlight";
    private static final Logger LOGGER = LogUtils.getLogger();

    public TaczXGunsLightsAddon() {
        // Common config — registered unconditionally.
        Config.register(ModLoadingContext.get());

        // Server-side light blocks, outside the client-only check, so a dedicated server and a
        // single-player game both place them. Registered as classes, like LifecycleHandler.
        MinecraftForge.EVENT_BUS.register(ServerLifecycleEvents.class);
        // These are the server-package classes, fully qualified because they share simple names
        // with the imported client-side integration trackers that wipeAll clears.
        MinecraftForge.EVENT_BUS.register(lanteren.tacz_x_guns_lights_addon.server.MuzzleFlashHandler.class);
        MinecraftForge.EVENT_BUS.register(lanteren.tacz_x_guns_lights_addon.server.BulletLightTracker.class);

        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(LifecycleHandler.class);
            // FMLClientSetupEvent is fired on the mod event bus, not the Forge bus, so the
            // listener is attached there.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(TaczXGunsLightsAddon::onClientSetup);
            ClientConfigRegistration.register();
        }

        LOGGER.info("[{}] initialized (dist={})", MOD_ID, FMLEnvironment.dist);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The work is queued to run on the main thread, and the isInitialized guard keeps the
        // bootstrap from running a second time.
        event.enqueueWork(() -> {
            if (!LightApiBootstrap.isInitialized()) {
                LightApiBootstrap.init();
                LOGGER.info("[{}] GunsLightsAPI ready: {}", MOD_ID, GunsLightsAPI.isReady());
            }
        });

        // This runs directly rather than in the queued work, so its warning can appear before the
        // API-ready log line.
        warnIfStarlightPresent();
        LOGGER.info("[{}] client setup complete", MOD_ID);
    }

    private static void warnIfStarlightPresent() {
        if (!ModList.get().isLoaded(STARLIGHT_MOD_ID)) {
            return;
        }
        String message = Component.m_237115_("message." + MOD_ID + ".starlight_incompatible").getString();
        LOGGER.warn("[{}] {}", MOD_ID, message);
    }

    /**
     * Client-only event handlers. Loaded only when running on a client.
     */
    public static final class LifecycleHandler {

        private LifecycleHandler() {}

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // Levels failing the m_5776_ check return early, so only those passing it trigger a
            // wipe.
            if (!event.getLevel().m_5776_()) return;
            wipeAll("level unload");
        }

        @SubscribeEvent
        public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            wipeAll("client logout");
        }

        private static void wipeAll(String reason) {
            // The API's light manager is cleared only once it has been bootstrapped, while the
            // integration trackers, position registry and sub-tick driver are cleared every time.
            if (GunsLightsAPI.isReady()) {
                GunsLightsAPI.clear();
            }
            MuzzleFlashHandler.clearAll();
            BulletLightTracker.clearAll();
            LightPositionRegistry.clear();
            SubTickLightDriver.clear();
            LOGGER.debug("[{}] state wiped ({})", MOD_ID, reason);
        }
    }
}

package lanteren.tacz_x_guns_lights_addon.core;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.internal.LightManager;

/**
 * Periodic maintenance of the addon. On {@link TickEvent.ClientTickEvent} (END phase) runs
 * {@link LightManager#tick()} and, if the flag is enabled, logs statistics.
 */
@Mod.EventBusSubscriber(modid = "tacz_x_guns_lights_addon", value = Dist.CLIENT)
public final class ClientTickHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How often to print stats with {@link Config#DEBUG_LOG_STATS} enabled (ticks). */
    private static final int DEBUG_STATS_INTERVAL_TICKS = 200;
    private static int statsCounter = 0;

    private ClientTickHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticking only at END means LightManager runs once per client tick, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        LightManager.get().tick();

        if (Config.DEBUG_LOG_STATS.get()) {
            // The counter advances only while the flag is on. 200 ticks is about 10 seconds at 20
            // ticks per second.
            statsCounter++;
            if (statsCounter >= DEBUG_STATS_INTERVAL_TICKS) {
                statsCounter = 0;
                LOGGER.info(
                    "[GunLights] stats: activeSources={} registryEntries={}",
                    LightManager.get().activeCount(),
                    LightPositionRegistry.permanentCount() + LightPositionRegistry.sparkCount()
                );
            }
        }
    }
}

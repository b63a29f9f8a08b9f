/*
 * Mod entry point. The constructor registers the common config file and subscribes three
 * server-side handler classes to the Forge event bus. It runs client config registration only on
 * the physical client. Network channel setup is put off until common setup.
 */
package lanteren.tacz_x_guns_lights_addon;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.client.ClientConfigRegistration;
import lanteren.tacz_x_guns_lights_addon.network.ModNetworking;
import lanteren.tacz_x_guns_lights_addon.server.BulletLightTracker;
import lanteren.tacz_x_guns_lights_addon.server.MuzzleFlashHandler;
import lanteren.tacz_x_guns_lights_addon.server.ServerLifecycleEvents;

@Mod(TaczXGunLightsAddon.MOD_ID)
public class TaczXGunLightsAddon {
    public static final String MOD_ID = "tacz_x_guns_lights_addon";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TaczXGunLightsAddon() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        // commonSetup fires later on the mod bus and hands ModNetworking.register to enqueueWork,
        // so message registration runs on the main thread rather than inside this constructor.
        modBus.addListener(this::commonSetup);

        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, Config.SPEC,
                MOD_ID + "-common.toml");

        // Registering a Class subscribes only its static @SubscribeEvent methods, so these handler
        // classes never need instances.
        forgeBus.register(ServerLifecycleEvents.class);
        forgeBus.register(MuzzleFlashHandler.class);
        forgeBus.register(BulletLightTracker.class);

        // The dist check means ClientConfigRegistration.register is called only on the physical
        // client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientConfigRegistration.register();
        }

        LOGGER.info("{} initialized", MOD_ID);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetworking::register);
    }
}

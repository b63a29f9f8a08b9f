package lanteren.tacz_x_guns_lights_addon.integration.tacz;

import com.mojang.logging.LogUtils;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

import lanteren.tacz_x_guns_lights_addon.Config;
import lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI;
import lanteren.tacz_x_guns_lights_addon.api.light.LightColor;
import lanteren.tacz_x_guns_lights_addon.api.light.LightSourceType;

/**
 * Spawns a muzzle flash on each client-side gun shot.
 *
 * Shots from a silenced gun get no flash here unless the config explicitly
 * allows it; the shot is still recorded in {@link SilencedShotTracker}.
 */
@Mod.EventBusSubscriber(modid = "tacz_x_guns_lights_addon", value = Dist.CLIENT)
public final class MuzzleFlashHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private MuzzleFlashHandler() {}

    @SubscribeEvent
    public static void onGunFire(GunFireEvent event) {
        // The fire event is posted on both logical sides; lights exist only on the client, so
        // server-side posts are ignored.
        if (!event.getLogicalSide().isClient()) return;
        if (!Config.MUZZLE_FLASH_ENABLED.get()) return;
        if (!GunsLightsAPI.isReady()) return;

        ItemStack gunStack = event.getGunItemStack();
        ResourceLocation gunId = gunIdOf(gunStack);
        // gunId is null when the stack is not an IGun; the blacklist check receives that null as
        // is.
        if (Config.isMuzzleFlashBlacklisted(gunId)) return;

        LivingEntity shooter = event.getShooter();
        // Without a shooter there is no flash and the shot is not recorded in SilencedShotTracker.
        if (shooter == null) return;

        Vec3 eye = shooter.m_146892_();
        Vec3 look = shooter.m_20154_();
        double offset = Config.MUZZLE_OFFSET_BLOCKS.get();
        // The flash sits in front of the eye along the look vector, scaled by the configured
        // offset; an offset of 0 puts it at the eye.
        Vec3 muzzle = eye.m_82549_(look.m_82490_(offset));

        boolean silenced = SilenceCache.isSilenced(gunStack);

        // Record this shot for any downstream consumers.
        SilencedShotTracker.recordShot(silenced);

        // Silenced shots: only output muzzle flash if the config
        // explicitly allows it.
        if (silenced && !Config.muzzleFlashAllowedWhenSilenced()) {
            return;
        }

        // Apply per-gun brightness override (falls back to global default)
        int radius = GunLightBalance.muzzleRadius(gunId, Config.MUZZLE_RADIUS.get());
        // A radius of 0 or less disables the flash for this gun; the shot was already recorded
        // above.
        if (radius <= 0) return;

        int ttl = Config.MUZZLE_FLASH_DURATION_TICKS.get();
        GunsLightsAPI.builder()
            .type(LightSourceType.MUZZLE_FLASH)
            .at(muzzle)
            .level(radius)
            .color(LightColor.ORANGE)
            .duration(ttl)
            .attachedTo(shooter.m_19879_())
            .spawn();

        LOGGER.debug("[GunLights] muzzle flash shooter={} gun={} pos={} radius={} ttl={} silenced={}",
            shooter.m_20148_(), gunId, muzzle, radius, ttl, silenced);
    }

    /**
     * No persistent handler-side state to wipe; per-shot flashes live in
     * the LightManager.
     */
    public static void clearAll() {}

    /**
     * Returns null for non-gun stacks, which callers must accept.
     */
    private static ResourceLocation gunIdOf(ItemStack gunStack) {
        if (gunStack.m_41720_() instanceof IGun iGun) return iGun.getGunId(gunStack);
        return null;
    }
}

/*
 * Turns each server-side TaCZ gun shot into a short-lived light just ahead of the shooter's eyes.
 * It uses a separate light level when the gun is silenced. The position is handed to that level's
 * LightManager, which ends the light after the configured duration.
 */
package lanteren.tacz_x_guns_lights_addon.server;

import com.tacz.guns.api.event.common.GunFireEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import lanteren.tacz_x_guns_lights_addon.Config;

public final class MuzzleFlashHandler {
    /**
     * Distance, along the look vector from the eye position, at which the flash is placed.
     */
    private static final double MUZZLE_OFFSET = 1.0;

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onGunFire(GunFireEvent event) {
        if (!Config.MUZZLE_FLASH_ENABLED.get()) return;
        LivingEntity shooter = event.getShooter();
        if (shooter == null) return;
        Level level = shooter.m_9236_();
        // Shots fired in a level that is not a ServerLevel stop here, so only the server places
        // lights.
        if (!(level instanceof ServerLevel serverLevel)) return;

        ItemStack gun = event.getGunItemStack();
        if (gun.m_41619_()) return;

        CompoundTag tag = gun.m_41783_();
        // A nonzero Jammed value means no flash; a stack with no tag is never treated as jammed.
        if (tag != null && tag.m_128451_("Jammed") != 0) return;

        boolean silenced = SilenceCache.isSilenced(gun);
        int lightLevel = silenced ? Config.SILENCED_LIGHT_LEVEL.get() : Config.MUZZLE_RADIUS.get();
        int duration = Config.MUZZLE_FLASH_DURATION_TICKS.get();

        Vec3 eyes = shooter.m_146892_();
        Vec3 look = shooter.m_20154_();
        // The muzzle point is the eye position plus the look vector scaled by MUZZLE_OFFSET, then
        // converted to a block position.
        Vec3 muzzle = eyes.m_82549_(look.m_82490_(MUZZLE_OFFSET));
        BlockPos pos = BlockPos.m_274446_(muzzle);

        LightManager mgr = ServerLifecycleEvents.getManager(serverLevel);
        // A level without a manager, because no load event created one, gets no flash.
        if (mgr != null) {
            mgr.placeFlash(pos, lightLevel, duration);
        }
    }
}

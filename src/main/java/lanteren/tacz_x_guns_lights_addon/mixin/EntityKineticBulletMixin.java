package lanteren.tacz_x_guns_lights_addon.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanteren.tacz_x_guns_lights_addon.integration.tacz.BulletLightTracker;

/**
 * Hands every finished tick of a TACZ bullet to {@link BulletLightTracker#onBulletTicked},
 * which stamps the trail sparks along the segment the bullet just flew.
 */
@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class EntityKineticBulletMixin extends Entity {

    protected EntityKineticBulletMixin(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void tacz_x_guns_lights_addon$afterTick(CallbackInfo ci) {
        BulletLightTracker.onBulletTicked(this);
    }
}

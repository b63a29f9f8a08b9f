package lanteren.tacz_x_guns_lights_addon.mixin;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

/**
 * Lets the block-light engine see the addon's lights: the level a block emits
 * is raised to what {@link LightPositionRegistry} holds there, when that is higher.
 */
@Mixin(value = BlockLightEngine.class, remap = false)
public class BlockLightEngineMixin {

    @Inject(method = "m_284436_", at = @At("RETURN"), cancellable = true, remap = false)
    private void tacz_x_guns_lights_addon$raiseEmission(long pos, BlockState state, CallbackInfoReturnable<Integer> cir) {
        // -1 means the registry has nothing there, which never beats a real emission.
        int own = LightPositionRegistry.getOrMinusOne(pos);
        if (own > cir.getReturnValue()) {
            cir.setReturnValue(own);
        }
    }
}

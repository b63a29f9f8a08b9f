/*
 * Calls two mixin handlers directly by reflection, with the arguments the woven code would pass,
 * and checks their effect on the light registry. The helper looks up a declared method and makes
 * it accessible so that private handlers can be invoked. The emission handler is checked against a
 * level stored in LightPositionRegistry, and the bullet handler runs after a real tick on a
 * host-loaded client level, where it must add trail sparks and a head spark.
 */
package lanteren.tacz_x_guns_lights_addon.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Path;

import example.GameHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanteren.tacz_x_guns_lights_addon.core.LightPositionRegistry;

/** Each mixin handler, called as the woven code calls it. */
class MixinHandlersTest {

    @TempDir
    static Path config;

    private static Method handler(Class<?> mixin, String name, Class<?>... params) throws NoSuchMethodException {
        Method m = mixin.getDeclaredMethod(name, params);
        m.setAccessible(true);
        return m;
    }

    @Test
    void emissionIsRaisedToTheAddonsLightOnlyWhenHigher() throws Exception {
        // The handler receives the block position, its state and the callback whose return value
        // holds the emission the engine computed.
        Method raise = handler(BlockLightEngineMixin.class, "tacz_x_guns_lights_addon$raiseEmission",
                long.class, BlockState.class, CallbackInfoReturnable.class);
        BlockLightEngineMixin mixin = new BlockLightEngineMixin();
        BlockState air = Blocks.f_50016_.m_49966_();
        long pos = BlockPos.m_121882_(4, 64, 4);
        LightPositionRegistry.put(pos, 9);

        // Each pair is the engine's emission and the expected result while the registry holds 9 at
        // pos: 0 is raised to 9, and 12 stays 12.
        int[][] cases = {{0, 9}, {12, 12}};
        for (int[] c : cases) {
            CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("m_284436_", true, c[0]);
            raise.invoke(mixin, pos, air, cir);
            assertEquals(c[1], cir.getReturnValue());
        }
        // A position with no registry entry leaves 0 as it is and does not cancel the callback.
        CallbackInfoReturnable<Integer> none = new CallbackInfoReturnable<>("m_284436_", true, 0);
        raise.invoke(mixin, BlockPos.m_121882_(0, 0, 0), air, none);
        assertEquals(0, none.getReturnValue());
        assertFalse(none.isCancelled());
    }

    @Test
    void aBulletTickStampsTrailSparks() throws Exception {
        // This test starts its own host on the class's temporary directory.
        GameHost host = GameHost.start(config);
        host.loadLevels(40);
        EntityType<?> bulletType = ForgeRegistries.ENTITY_TYPES.getValue(GameHost.BULLET_ID);
        // The bullet is an anonymous subclass of the mixin class; it is placed at (0.5, 70.5,
        // 0.5), added to the client level and announced with a join event, as a real bullet would
        // be.
        EntityKineticBulletMixin bullet = new EntityKineticBulletMixin(bulletType, host.clientLevel) {};
        bullet.m_6034_(0.5, 70.5, 0.5);
        host.clientLevel.m_7967_(bullet);
        GameHost.post(new EntityJoinLevelEvent(bullet, host.clientLevel));
        int before = LightPositionRegistry.sparkCount();

        // After a tick at velocity 6 along x, afterTick is invoked with a CallbackInfo named for
        // the ticked method. It must add more than four sparks and leave the head spark of 4 at x
        // 6.
        bullet.m_20256_(new Vec3(6, 0, 0));
        bullet.m_8119_();
        handler(EntityKineticBulletMixin.class, "tacz_x_guns_lights_addon$afterTick", CallbackInfo.class)
                .invoke(bullet, new CallbackInfo("m_8119_", false));

        assertTrue(LightPositionRegistry.sparkCount() > before + 4);
        assertEquals(4, LightPositionRegistry.getOrMinusOne(BlockPos.m_121882_(6, 70, 0)), "head spark");
    }
}

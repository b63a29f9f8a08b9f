// Stand-in for TACZ's com.tacz.guns.entity.EntityKineticBullet, for building and running the addon outside the game.
package com.tacz.guns.entity;

import com.tacz.guns.api.DefaultAssets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** TACZ's bullet: flies by its delta movement and is discarded where it hits a block. */
public class EntityKineticBullet extends Entity {
    private ResourceLocation gunId = DefaultAssets.EMPTY_GUN_ID;
    private boolean tracerAmmo;

    public EntityKineticBullet(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isTracerAmmo() {
        return tracerAmmo;
    }

    /** The gun that fired it ({@code DefaultAssets.EMPTY_GUN_ID} if unknown). */
    public ResourceLocation getGunId() {
        return gunId;
    }

    /** Host. */
    public void setTracerAmmo(boolean tracerAmmo) {
        this.tracerAmmo = tracerAmmo;
    }

    /** Host. */
    public void setGunId(ResourceLocation gunId) {
        this.gunId = gunId;
    }

    /** tick: moves along this tick's segment; if a block is in the way it stops there and is discarded. */
    @Override
    public void m_8119_() {
        if (!m_213877_()) {
            Vec3 from = m_20182_();
            Vec3 to = from.m_82549_(m_20184_());
            BlockHitResult hit = m_9236_().m_45547_(
                    new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            super.m_8119_();
            if (hit.m_6662_() != HitResult.Type.MISS) {
                Vec3 at = hit.m_82450_();
                m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                m_146870_();
            }
        }
    }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (SRG names), for building and running the addon outside the game.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A standing player's eye height. */
    @Override
    protected float eyeHeight() { return 1.62f; }
}

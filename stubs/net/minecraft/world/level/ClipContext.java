// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ClipContext (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    /** Whether a block of this state stops the ray; every shape here is a full cube or nothing. */
    public boolean stops(net.minecraft.world.level.block.state.BlockState state) {
        return state.m_60734_().isSolid();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}

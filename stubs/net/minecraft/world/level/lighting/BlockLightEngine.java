// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.lighting.BlockLightEngine (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockLightEngine {
    /** getEmission: the light a block emits; only the light block emits here. */
    private int m_284436_(long pos, BlockState state) {
        return state.m_60713_(Blocks.f_152480_) ? state.m_61143_(LightBlock.f_153657_) : 0;
    }

    /** Host: what the engine reads for a block (the mixin's target, unwoven here). */
    public int emission(long pos, BlockState state) {
        return m_284436_(pos, state);
    }
}

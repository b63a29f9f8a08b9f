// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level.block;

import java.util.Map;

public final class Blocks {
    public static final Block f_50016_ = new Block("air", false, Map.of());
    public static final Block f_50069_ = new Block("stone", true, Map.of());
    public static final Block f_152480_ = new LightBlock();

    private Blocks() {}
}

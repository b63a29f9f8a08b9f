// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.LightBlock (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);

    public LightBlock() {
        super("light", false, Map.of(f_153657_, 15));
    }
}

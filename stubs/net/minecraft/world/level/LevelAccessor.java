// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean m_5776_();
}

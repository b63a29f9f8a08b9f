// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent, for building and running the addon outside the game.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod's bus on both dists, before the dist-specific setup. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}

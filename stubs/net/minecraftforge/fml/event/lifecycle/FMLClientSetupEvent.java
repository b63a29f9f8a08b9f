// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent, for building and running the addon outside the game.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod's bus on the client, after the common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}

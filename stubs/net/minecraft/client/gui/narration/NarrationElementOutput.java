// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarrationElementOutput, for building and running the addon outside the game.
package net.minecraft.client.gui.narration;

/** Where a widget describes itself to the screen narrator; outside the game there is no narrator. */
public interface NarrationElementOutput {
}

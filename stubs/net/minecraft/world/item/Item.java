// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (SRG names), for building and running the addon outside the game.
package net.minecraft.world.item;

public class Item {
    public Item() {}
}

// Stand-in for Forge's net.minecraftforge.fml.LogicalSide, for building and running the addon outside the game.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}

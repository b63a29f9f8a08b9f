// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (SRG names), for building and running the addon outside the game.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}

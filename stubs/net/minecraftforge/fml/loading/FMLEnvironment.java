// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment, for building and running the addon outside the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side this process runs as; the host may change it before loading mods. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}

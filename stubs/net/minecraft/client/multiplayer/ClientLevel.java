// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (SRG names), for building and running the addon outside the game.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientLevel extends Level {
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    @Override
    protected void onBlockChanged(BlockPos pos) {
        lightEngine.m_7174_(pos);
    }
}

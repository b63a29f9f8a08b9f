// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (SRG names), for building and running the addon outside the game.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.lighting.LevelLightEngine (SRG names), for building and running the addon outside the game.
// Keeps the blocks it was asked to recheck until the host runs the updates; no light is propagated.
package net.minecraft.world.level.lighting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    private final Set<Long> pending = new LinkedHashSet<>();
    private final BlockLightEngine blockEngine = new BlockLightEngine();

    public void m_7174_(BlockPos pos) {
        pending.add(pos.m_121878_());
    }

    /** Host: the packed positions queued for a recheck since the last call, in order; clears them. */
    public List<Long> runLightUpdates() {
        List<Long> out = new ArrayList<>(pending);
        pending.clear();
        return out;
    }

    /** Host: positions queued and not yet run. */
    public Set<Long> pending() {
        return pending;
    }

    public BlockLightEngine blockEngine() {
        return blockEngine;
    }
}

// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (SRG names), for building and running the addon outside the game.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final String name;
    private final boolean solid;
    private final BlockState defaultState;

    /** {@code solid}: a full cube that stops rays and bullets; otherwise nothing collides with it. */
    public Block(String name, boolean solid, Map<Property<?>, Comparable<?>> defaults) {
        this.name = name;
        this.solid = solid;
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    @Override
    public String toString() {
        return name;
    }
}

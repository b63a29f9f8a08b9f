// Stand-in for Forge's net.minecraftforge.common.MinecraftForge, for building and running the addon outside the game.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game-wide (Forge) bus: ticks, levels, entities, TACZ's gun events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}

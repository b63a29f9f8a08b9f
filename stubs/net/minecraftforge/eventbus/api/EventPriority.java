// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority, for building and running the addon outside the game.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}

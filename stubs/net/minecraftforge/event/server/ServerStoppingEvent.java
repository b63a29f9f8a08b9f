// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppingEvent, for building and running the addon outside the game.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** The (integrated or dedicated) server is shutting down. */
public class ServerStoppingEvent extends Event {
}

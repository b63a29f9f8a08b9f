// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, for building and running the addon outside the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client player leaves a world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}

// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus, for building and running the addon outside the game.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A {@code Class} subscribes its static {@link SubscribeEvent} methods, any other object its
     * instance ones.
     */
    void register(Object target);

    /** Listener for the events the consumer's own parameter type accepts (see {@code EventBus}). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Delivers the event to every listener of its type, by priority; returns whether it ended up canceled. */
    boolean post(Event event);
}

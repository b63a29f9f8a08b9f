// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (a plain synchronous bus), for building and running the addon outside the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /**
     * One listener. {@code type} is null for {@link #addListener(Consumer)}, whose event type is
     * erased; {@code accepts} then remembers, per concrete event class, whether the consumer took it.
     */
    private record Listener(EventPriority priority, long order, Class<?> type, boolean receiveCanceled,
                            Consumer<Event> target, Map<Class<?>, Boolean> accepts) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong nextOrder = new AtomicLong();

    @Override
    public void register(Object target) {
        boolean asClass = target instanceof Class<?>;
        Class<?> cls = asClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isStatic != asClass) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + (asClass
                        ? " must be static when its class is registered"
                        : " must not be static when an instance is registered"));
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            m.setAccessible(true);
            Object receiver = asClass ? null : target;
            add(sub.priority(), m.getParameterTypes()[0], sub.receiveCanceled(), event -> invoke(m, receiver, event));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls.getName() + " has no matching @SubscribeEvent methods");
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type T of the consumer is erased, so it is found out at post time: the event is
     * handed to the consumer, and a ClassCastException thrown by the consumer's own cast of its
     * argument (its bridge/lambda frame sits right on top of {@link #deliver}) means "not an event
     * of type T"; the answer is then remembered per event class. A ClassCastException from inside
     * the listener's body is rethrown as usual.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(EventPriority.NORMAL, null, false, (Consumer<Event>) listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        add(EventPriority.NORMAL, eventType, false, event -> listener.accept((T) event));
    }

    private synchronized void add(EventPriority priority, Class<?> type, boolean receiveCanceled, Consumer<Event> target) {
        Listener l = new Listener(priority, nextOrder.getAndIncrement(), type, receiveCanceled, target,
                type == null ? new ConcurrentHashMap<>() : null);
        int i = 0;
        // Sorted by priority, then by registration order.
        while (i < listeners.size() && listeners.get(i).priority().compareTo(priority) <= 0) i++;
        listeners.add(i, l);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            deliver(l, event);
        }
        return event.isCanceled();
    }

    private void deliver(Listener l, Event event) {
        if (l.type() != null) {
            if (l.type().isInstance(event)) l.target().accept(event);
            return;
        }
        Boolean known = l.accepts().get(event.getClass());
        if (known == Boolean.FALSE) return;
        try {
            l.target().accept(event);
        } catch (ClassCastException e) {
            if (known == null && thrownByConsumerCast(e, l.target())) {
                l.accepts().put(event.getClass(), Boolean.FALSE);
                return;
            }
            throw e;
        }
        if (known == null) l.accepts().put(event.getClass(), Boolean.TRUE);
    }

    /**
     * True when the exception comes from the consumer's entry cast: lambda classes are hidden and
     * their frames usually left out of stack traces (skipped here if shown), and an ordinary
     * class's bridge {@code accept(Object)} is a single frame above {@link #deliver}.
     */
    private static boolean thrownByConsumerCast(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        int i = 0;
        while (i < trace.length && trace[i].getClassName().contains("$$Lambda")) i++;
        // A JVM that dropped the trace (fast-throw) leaves nothing to check; the cast is then by far
        // the likeliest origin.
        if (i >= trace.length) return true;
        if (isDeliver(trace[i])) return true;
        return trace[i].getClassName().equals(consumer.getClass().getName())
                && trace[i].getMethodName().equals("accept")
                && i + 1 < trace.length && isDeliver(trace[i + 1]);
    }

    private static boolean isDeliver(StackTraceElement frame) {
        return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("deliver");
    }
}

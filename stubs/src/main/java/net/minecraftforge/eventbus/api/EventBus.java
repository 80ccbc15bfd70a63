// Stand-in for Forge's event bus: registers a class's static @SubscribeEvent methods by parameter type, and
// lambda listeners; post() calls matching listeners highest priority first and skips the rest once cancelled.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, EventPriority priority, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = new HashSet<>();

    @Override
    public void register(Object target) {
        // Object instances are ignored, unlike Forge, which registers their non-static methods.
        if (!(target instanceof Class<?> owner) || !registered.add(owner)) {
            return;
        }
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], subscription.priority(), event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime
                            ? runtime : new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }));
        }
    }

    /** The event type of a lambda cannot be read, so it is offered every event and skips those it cannot take. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(Event.class, EventPriority.NORMAL, event -> {
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException ignored) {
                // not a listener of this event type
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.eventType().isInstance(event)) {
                matching.add(listener);
            }
        }
        // Stable: HIGHEST first, then registration order.
        matching.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : matching) {
            // Forge still calls receiveCanceled listeners; this stub calls none.
            if (event.isCanceled()) {
                break;
            }
            listener.call().accept(event);
        }
        return event.isCanceled();
    }

    public void clear() {
        listeners.clear();
        registered.clear();
    }
}

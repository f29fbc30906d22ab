// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Listeners by event class; an event goes to every listener of its class or of a supertype, in
 * the order they were added. A listener that throws is logged and the others still run.
 */
public class BusGroup {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    public BusGroup(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <T> void addListener(Class<T> type, Consumer<? super T> listener) {
        listeners.add(new Listener(type, (Consumer<Object>) listener));
    }

    public <T> T post(T event) {
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            try {
                listener.action().accept(event);
            } catch (Throwable t) {
                LOGGER.error("Exception in a {} listener of {} on bus {}", listener.type().getSimpleName(), event.getClass().getName(), name, t);
            }
        }
        return event;
    }
}

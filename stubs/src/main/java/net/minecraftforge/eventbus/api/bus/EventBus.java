// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Consumer;

/**
 * One event class on a bus group.
 */
public class EventBus<T> {
    private final BusGroup group;
    private final Class<T> type;

    public EventBus(BusGroup group, Class<T> type) {
        this.group = group;
        this.type = type;
    }

    public void addListener(Consumer<T> listener) {
        group.addListener(type, listener);
    }

    public T post(T event) {
        return group.post(event);
    }
}

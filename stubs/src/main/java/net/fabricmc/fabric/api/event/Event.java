// Stand-in for Fabric API's Event: keeps its listeners in registration order; the invoker calls them in that order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /** The factory turns the current listeners into one callback that runs them all. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        listeners.add(listener);
    }

    /** One callback that runs every listener registered so far (what the host fires). */
    public T invoker() {
        return invokerFactory.apply(List.copyOf(listeners));
    }

}

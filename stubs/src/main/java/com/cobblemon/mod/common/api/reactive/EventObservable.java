// Stand-in for Cobblemon's EventObservable / CancelableObservable: listeners kept and called in priority order.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventObservable<T> {
    private record Listener<T>(Priority priority, Consumer<T> handler) {
    }

    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Priority priority, Function1<? super T, Unit> handler) {
        add(new Listener<>(priority, handler::invoke));
    }

    public void subscribe(Consumer<T> handler) {
        add(new Listener<>(Priority.NORMAL, handler));
    }

    private void add(Listener<T> listener) {
        listeners.add(listener);
        // Stable sort: listeners of one priority keep their subscription order.
        List<Listener<T>> sorted = listeners.stream().sorted(Comparator.comparing(Listener::priority)).toList();
        listeners.clear();
        listeners.addAll(sorted);
    }

    /** Host/test API: calls every listener with the event, highest priority first, and returns the event. */
    public T emit(T event) {
        for (Listener<T> listener : listeners) {
            listener.handler().accept(event);
        }
        return event;
    }

    /** Host API: forgets every listener. */
    public void clear() {
        listeners.clear();
    }
}

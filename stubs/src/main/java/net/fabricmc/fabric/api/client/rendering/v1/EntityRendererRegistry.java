// Stand-in for Fabric API's EntityRendererRegistry: keeps entity type -> renderer factory, and makes renderers from it.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new ConcurrentHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> factory) {
        FACTORIES.put(type, factory);
    }

    /** The factory registered for a type, or null. */
    public static class_5617<?> get(class_1299<?> type) {
        return FACTORIES.get(type);
    }

    /** A new renderer for a type from its registered factory, or null when none is registered. */
    public static class_897<?> create(class_1299<?> type, class_5617.class_5618 context) {
        class_5617<?> factory = FACTORIES.get(type);
        return factory == null ? null : factory.create(context);
    }

    /** Forgets every registration (for a host that starts again in one process). */
    public static void clear() {
        FACTORIES.clear();
    }
}

// Stand-in for Minecraft's HandledScreens (intermediary class_3929): menu type -> screen factory, and opening them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        // A second provider for the same type replaces the first here; Minecraft throws on
        // duplicate registration.
        PROVIDERS.put(type, provider);
    }

    /**
     * Opens the registered screen for a menu opened for the local player (the host's listener calls
     * this); a menu type without a screen opens nothing. Returns whether a screen opened.
     */
    @SuppressWarnings("unchecked")
    public static boolean open(class_1703 handler, class_310 client, class_2561 title) {
        class_3930<class_1703, ?> provider = (class_3930<class_1703, ?>) PROVIDERS.get(handler.method_17358());
        if (provider == null || client.field_1724 == null) {
            return false;
        }
        client.method_1507(provider.create(handler, client.field_1724.method_31548(), title));
        return true;
    }

    /** HandledScreens$Provider. */
    @FunctionalInterface
    public interface class_3930<M extends class_1703, U extends class_437> {
        U create(M handler, class_1661 inventory, class_2561 title);
    }
}

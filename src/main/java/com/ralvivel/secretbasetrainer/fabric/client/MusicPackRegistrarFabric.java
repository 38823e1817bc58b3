package com.ralvivel.secretbasetrainer.fabric.client;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.client.audio.MusicResourcePackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;

import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3288;

/**
 * Fabric-only: registers a dynamic resource pack source that injects a generated
 * music pack into the client-side resource repository.
 *
 * Uses reflection to find a compatible method or field in the pack repository
 * for adding the source.
 */
public final class MusicPackRegistrarFabric {
    /**
     * Guards against a second injection, which would add a duplicate pack source. It is set before
     * the try, so a failed attempt is never retried either.
     */
    private static boolean registered = false;

    private MusicPackRegistrarFabric() {}

    /**
     * Called once during client initialization, when the client instance and its pack repository
     * already exist.
     */
    public static void registerDynamicMusicPack() {
        if (registered) return;
        registered = true;

        try {
            // Get the client's pack repository
            class_3283 repo = class_310.method_1551().method_1520();

            // Create the source that builds the runtime-only resource pack
            class_3285 source = consumer -> {
                class_3288 pack = MusicResourcePackManager.buildClientPack();
                if (pack != null) consumer.accept(pack);
            };

            boolean injected = false;
            String injectedVia = null;

            // Approach 1: find and invoke a method taking a single pack source
            for (Method m : class_3283.class.getDeclaredMethods()) {
                Class<?>[] paramTypes = m.getParameterTypes();
                if (paramTypes.length != 1) continue;
                if (!class_3285.class.isAssignableFrom(paramTypes[0])) continue;

                try {
                    m.setAccessible(true);
                    m.invoke(repo, source);
                    injected = true;
                    injectedVia = "method:" + m.getName();
                    break;
                } catch (Exception ignored) {
                    // Try the next candidate method
                }
            }

            // Approach 2: Fallback - find Collection fields and add source directly
            if (!injected) {
                // The fallback adds the source to the first collection field declared to hold pack
                // sources that accepts it.
                for (Field f : class_3283.class.getDeclaredFields()) {
                    if (!Collection.class.isAssignableFrom(f.getType())) continue;
                    if (!(f.getGenericType() instanceof ParameterizedType type)
                            || !class_3285.class.equals(type.getActualTypeArguments()[0])) continue;
                    try {
                        f.setAccessible(true);
                        Object value = f.get(repo);
                        if (value instanceof Collection<?> rawCollection) {
                            @SuppressWarnings("unchecked")
                            Collection<class_3285> sources = (Collection<class_3285>) rawCollection;
                            sources.add(source);
                            injected = true;
                            injectedVia = "field:" + f.getName();
                            break;
                        }
                    } catch (Exception ignored) {
                        // Try the next field
                    }
                }
            }

            if (!injected) {
                Constants.LOGGER.error("Failed to register dynamic music pack on Fabric: no compatible method or field found");
                return;
            }

            if (injectedVia != null) {
                Constants.LOGGER.info("Dynamic music pack source injected via {}", injectedVia);
            }

            // Refresh pack list to include our new runtime-only source.
            repo.method_14445();
            
            String packId = MusicResourcePackManager.getPackId();
            // Unavailable here covers a null build from the source as well as a failed injection.
            if (!repo.method_29207(packId)) {
                Constants.LOGGER.warn("Dynamic music pack not available after registration: {}", packId);
                return;
            }

            // Ensure it is enabled.
            if (!repo.method_29210().contains(packId)) {
                repo.method_49427(packId);
            }

            Constants.LOGGER.info("Registered dynamic music pack for Fabric: {}", packId);
        } catch (Exception e) {
            // Any exception in the whole process is logged and swallowed, so client startup goes
            // on without the music pack.
            Constants.LOGGER.error("Failed to register dynamic music pack on Fabric: {}", e.getMessage(), e);
        }
    }
}

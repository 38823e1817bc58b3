// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): one renderer per entity type, made from the registered factory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    public class_898() {
    }

    /** getRenderer: made on first use with the client's model loader; null for a type with no registered renderer. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        class_1299<?> type = entity.method_5864();
        class_897<?> renderer = renderers.get(type);
        if (renderer == null) {
            renderer = EntityRendererRegistry.create(type, new class_5617.class_5618(this, class_310.method_1551().method_31974()));
            if (renderer != null) {
                renderers.put(type, renderer);
            }
        }
        return (class_897<? super T>) renderer;
    }
}

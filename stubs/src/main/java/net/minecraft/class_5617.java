// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617): makes an entity renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    // Stand-in for EntityRendererFactory$Context (intermediary class_5617.class_5618): what a renderer is built with.
    class class_5618 {
        private final class_5599 models;

        public class_5618(class_898 dispatcher, class_5599 models) {
            this.models = models;
        }

        /** getPart: the root part of a model layer. */
        public class_630 method_32167(class_5601 layer) {
            return models.method_32072(layer);
        }
    }
}

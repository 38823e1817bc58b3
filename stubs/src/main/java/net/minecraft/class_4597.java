// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): hands out a vertex sink per render layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    // Stand-in for VertexConsumerProvider$Immediate (intermediary class_4597.class_4598): draws nothing, keeps the layers asked for.
    class class_4598 implements class_4597 {
        private static final class_4588 NOTHING = new class_4588() {
        };
        private final List<class_1921> layers = new ArrayList<>();

        public class_4598() {
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            layers.add(layer);
            return NOTHING;
        }

        /** Every layer asked for since it was made, in order. */
        public List<class_1921> layers() {
            return Collections.unmodifiableList(layers);
        }
    }
}

// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): hands out a vertex sink per render layer.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    // Stand-in for VertexConsumerProvider$Immediate (intermediary class_4597.class_4598): draws nothing.
    class class_4598 implements class_4597 {
        private static final class_4588 NOTHING = new class_4588() {
        };

        public class_4598() {
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return NOTHING;
        }

    }
}

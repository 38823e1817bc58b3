// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes no vertices, as nothing is drawn.
package net.minecraft;

public interface class_4588 {
}

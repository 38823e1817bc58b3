// Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing, but keeps the text drawn in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final List<String> drawnText = new ArrayList<>();
    private class_4597.class_4598 vertexConsumers;
    private int scissorDepth;

    /** Every string drawn so far (text, centred text, tooltip lines), oldest first. */
    public List<String> getDrawnText() {
        return Collections.unmodifiableList(drawnText);
    }

    /**
     * Draws nothing here; DrawContext fills the rectangle with the colour.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawnText.add(text.getString());
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        return x + textRenderer.method_1727(text);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text.getString(), x, y, color, shadow);
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        for (class_2561 line : lines) {
            drawnText.add(line.getString());
        }
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // Only counts depth here; DrawContext also clips later drawing to the rectangle.
        scissorDepth++;
    }

    public void method_44380() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public class_4597.class_4598 method_51450() {
        if (vertexConsumers == null) {
            vertexConsumers = new class_4597.class_4598();
        }
        return vertexConsumers;
    }

    /**
     * Empty here; DrawContext flushes its buffered vertices.
     */
    public void method_51452() {
    }
}

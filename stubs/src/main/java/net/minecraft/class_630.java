// Stand-in for Minecraft's ModelPart (intermediary class_630): a part's rotation and visibility, and its named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_630 {
    private final Map<String, class_630> children = new LinkedHashMap<>();
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;

    public class_630() {
    }

    /** copyTransform: takes the other part's rotation. */
    public void method_17138(class_630 other) {
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
    }

    /** The named child, made on first use (the layer's parts are not baked from model data here). */
    public class_630 child(String name) {
        // Minecraft's getChild throws for an unknown name, whereas this creates the part.
        return children.computeIfAbsent(name, n -> new class_630());
    }
}

// Stand-in for Minecraft's EntityModel (intermediary class_583): pose flags, its render layer, and a render that draws nothing.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public boolean field_3448;
    public boolean field_3449;
    public float field_3447;

    /** getLayer: the layer this model draws with for a texture. */
    public class_1921 method_23500(class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    /** render: nothing is drawn. */
    public void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
    }
}

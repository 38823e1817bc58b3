// Stand-in for Minecraft's DiffuseLighting (intermediary class_308): lighting setup, which does nothing without rendering.
package net.minecraft;

import org.joml.Quaternionf;

public final class class_308 {
    private class_308() {
    }

    /** Sets the lighting for an entity drawn in a GUI: nothing to do here. */
    public static void method_56819(Quaternionf rotation) {
    }

    /** enableGuiDepthLighting: nothing to do here. */
    public static void method_24211() {
    }
}

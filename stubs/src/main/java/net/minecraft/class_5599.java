// Stand-in for Minecraft's EntityModelLoader (intermediary class_5599): gives a fresh root part for a model layer.
package net.minecraft;

public class class_5599 {
    public class_5599() {
    }

    public class_630 method_32072(class_5601 layer) {
        if (layer == null) {
            throw new IllegalArgumentException("No model for layer null");
        }
        // Any layer gets an empty part, whereas Minecraft throws for an unregistered layer.
        return new class_630();
    }
}

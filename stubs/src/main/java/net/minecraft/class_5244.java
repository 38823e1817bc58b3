// Stand-in for Minecraft's ScreenTexts (intermediary class_5244): shared button texts.
package net.minecraft;

public final class class_5244 {
    public static final class_2561 field_24334 = class_2561.method_43471("gui.done");

    private class_5244() {
    }
}

// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the stand-ins need.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8477 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8695 = new class_1792(new class_1792.class_1793());

    private class_1802() {
    }
}

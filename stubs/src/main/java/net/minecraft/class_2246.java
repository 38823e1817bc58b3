// Stand-in for Minecraft's Blocks (intermediary class_2246): air and the stone of the flat world.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(false);
    public static final class_2248 field_10340 = new class_2248(true);

    private class_2246() {
    }
}

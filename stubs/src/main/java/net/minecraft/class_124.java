// Stand-in for Minecraft's Formatting (intermediary class_124): the colours this mod uses.
package net.minecraft;

public enum class_124 {
    field_1054(0xFFFF55),
    field_1060(0x55FF55),
    field_1061(0xFF5555),
    field_1080(0xAAAAAA);

    private final Integer color;

    class_124(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}

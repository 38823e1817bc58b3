// Stand-in for Minecraft's EntityDimensions (intermediary class_4048): width and height of an entity.
package net.minecraft;

public record class_4048(float width, float height, boolean fixed) {

    public static class_4048 method_18384(float width, float height) {
        return new class_4048(width, height, false);
    }
}

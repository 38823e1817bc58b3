// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a skin's texture id and model.
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
    // Stand-in for SkinTextures$Model (intermediary class_8685.class_7920).
    public enum class_7920 {
        /** SLIM (Alex). */
        field_41122,
        WIDE
    }
}

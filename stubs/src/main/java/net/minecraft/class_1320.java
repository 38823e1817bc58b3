// Stand-in for Minecraft's EntityAttribute (intermediary class_1320): a named attribute with a default value.
package net.minecraft;

public record class_1320(String translationKey, double defaultValue) {
}

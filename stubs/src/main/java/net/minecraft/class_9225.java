// Stand-in for Minecraft's ResourcePackPosition (intermediary class_9225): where a pack sits in the pack list.
package net.minecraft;

public record class_9225(boolean required, class_3288.class_3289 defaultPosition, boolean fixedPosition) {
}

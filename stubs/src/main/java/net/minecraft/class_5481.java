// Stand-in for Minecraft's OrderedText (intermediary class_5481): a line of text ready to draw, here its plain string.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String getString();
}

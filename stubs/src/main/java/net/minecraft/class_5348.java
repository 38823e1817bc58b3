// Stand-in for Minecraft's StringVisitable (intermediary class_5348): text that can be measured and wrapped.
package net.minecraft;

public interface class_5348 {
    String getString();
}

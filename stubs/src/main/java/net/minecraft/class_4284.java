// Stand-in for Minecraft's DataFixTypes (intermediary class_4284).
package net.minecraft;

public enum class_4284 {
    field_19212
}

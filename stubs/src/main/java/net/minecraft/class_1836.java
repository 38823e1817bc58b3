// Stand-in for Minecraft's TooltipType (intermediary class_1836).
package net.minecraft;

public interface class_1836 {
}

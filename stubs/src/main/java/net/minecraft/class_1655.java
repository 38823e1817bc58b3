// Stand-in for Minecraft's Npc (intermediary class_1655): a marker for non-player characters.
package net.minecraft;

public interface class_1655 {
}

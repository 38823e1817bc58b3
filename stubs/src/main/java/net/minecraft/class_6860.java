// Stand-in for Minecraft's LifecycledResourceManager (intermediary class_6860): the data packs after a reload.
package net.minecraft;

public interface class_6860 {
}

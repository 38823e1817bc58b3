// Stand-in for Minecraft's ResourceType (intermediary class_3264): the client assets a resource pack serves.
package net.minecraft;

public enum class_3264 {
    /** CLIENT_RESOURCES, kept under "assets". */
    field_14188
}

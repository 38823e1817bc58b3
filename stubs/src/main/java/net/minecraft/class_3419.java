// Stand-in for Minecraft's SoundCategory (intermediary class_3419): the two categories this mod names.
package net.minecraft;

public enum class_3419 {
    /** MUSIC. */
    field_15253,
    /** RECORDS (the other music category the mod pauses). */
    field_15256
}

// Stand-in for Minecraft's SoundInstance (intermediary class_1113): a sound to play, known by its sound id.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    // Stand-in for SoundInstance$AttenuationType (intermediary class_1113.class_1114).
    enum class_1114 {
        /** NONE: heard at the same volume everywhere. */
        field_5478
    }
}

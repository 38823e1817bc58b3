// Stand-in for Minecraft's SoundManager (intermediary class_1144): no audio; records what plays and what still plays.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();

    public class_1144() {
    }

    public void method_4873(class_1113 sound) {
        if (!playing.contains(sound)) {
            playing.add(sound);
        }
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** The sounds started and not stopped. */
    public List<class_1113> playing() {
        return Collections.unmodifiableList(playing);
    }
}

// Stand-in for Minecraft's TextureManager (intermediary class_1060): textures registered by identifier, kept and readable.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public class_1060() {
    }

    /** Registers a texture; one registered before under the same id is closed and replaced. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /** The texture registered under an id, or null. */
    public class_1044 get(class_2960 id) {
        return textures.get(id);
    }

}

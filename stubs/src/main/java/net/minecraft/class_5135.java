// Stand-in for Minecraft's DefaultAttributeRegistry (intermediary class_5135): the attribute defaults of each living entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    private class_5135() {
    }

    public static void register(class_1299<?> type, class_5132 container) {
        DEFAULTS.put(type, container);
    }

    public static class_5132 method_26873(class_1299<?> type) {
        return DEFAULTS.get(type);
    }

}

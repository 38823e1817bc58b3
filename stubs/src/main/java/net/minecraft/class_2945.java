// Stand-in for Minecraft's DataTracker (intermediary class_2945): stores an entity's synced values by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final class_1297 owner;
    private final Object[] values;
    private final class_2940<?>[] keys;

    private class_2945(class_1297 owner, class_2940<?>[] keys, Object[] values) {
        this.owner = owner;
        this.keys = keys;
        this.values = values;
    }

    /** Ids follow declaration order, counted on from the ids the superclasses declared. */
    public static synchronized <T> class_2940<T> method_12791(Class<?> owner, class_2941<T> handler) {
        int id = NEXT_IDS.computeIfAbsent(owner, class_2945::countOfSuperclasses);
        // No upper bound here; Minecraft throws once an id passes 254.
        NEXT_IDS.put(owner, id + 1);
        return new class_2940<>(id, handler);
    }

    private static int countOfSuperclasses(Class<?> owner) {
        Class<?> parent = owner.getSuperclass();
        return parent == null || parent == Object.class ? 0 : NEXT_IDS.getOrDefault(parent, countOfSuperclasses(parent));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (key.id() >= keys.length || keys[key.id()] == null) {
            throw new IllegalArgumentException("Data value id not registered: " + key.id());
        }
        return (T) values[key.id()];
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!Objects.equals(method_12789(key), value)) {
            values[key.id()] = value;
            // Only notifies the owner; Minecraft also marks the entry and tracker dirty for
            // syncing.
            owner.method_5674(key);
        }
    }

    /** DataTracker$Builder: collects the default of each synced value before the entity is built. */
    public static class class_9222 {
        private final class_1297 owner;
        private final Map<Integer, Object> defaults = new HashMap<>();
        private final Map<Integer, class_2940<?>> keys = new HashMap<>();

        public class_9222(class_1297 owner) {
            this.owner = owner;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (keys.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            }
            keys.put(key.id(), key);
            defaults.put(key.id(), value);
            return this;
        }

        public class_2945 build() {
            // Gaps in the ids are left null; Minecraft's builder throws for any id it was not
            // given.
            int size = keys.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            class_2940<?>[] keyArray = new class_2940<?>[size];
            Object[] valueArray = new Object[size];
            keys.forEach((id, key) -> {
                keyArray[id] = key;
                valueArray[id] = defaults.get(id);
            });
            return new class_2945(owner, keyArray, valueArray);
        }
    }
}

// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count and components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? null : item;
    }

    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    public int method_7914() {
        return item == null ? 64 : item.method_7882();
    }

    /** Splits off up to the amount into a new stack. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, count);
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : method_46651(count);
    }

    public class_1799 method_46651(int count) {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        if (custom != null) {
            return custom;
        }
        return method_7960() ? class_2561.method_43471("block.minecraft.air") : item.method_7848();
    }

    public class_2561 method_7954() {
        // This stub only adds the brackets around the name; Minecraft also colours the text by the
        // stack's rarity and adds a hover event that shows the stack.
        return class_2561.method_43470("[").method_10852(method_7964()).method_27693("]");
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    /** The stack as NBT: item id, count and its components. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        if (method_7960()) {
            return nbt;
        }
        nbt.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(item)));
        nbt.method_10569("count", count);
        // This stub writes only custom data, the glint override and the custom name, and writes
        // the name as plain text; Minecraft's codec saves every changed component and keeps the
        // full text styling.
        class_2487 saved = new class_2487();
        class_9279 data = method_57824(class_9334.field_49628);
        if (data != null) {
            saved.method_10566(class_9334.field_49628.id(), data.method_57461());
        }
        Boolean glint = method_57824(class_9334.field_49641);
        if (glint != null) {
            saved.method_10556(class_9334.field_49641.id(), glint);
        }
        class_2561 name = method_57824(class_9334.field_49631);
        if (name != null) {
            saved.method_10582(class_9334.field_49631.id(), name.getString());
        }
        if (!saved.method_33133()) {
            nbt.method_10566("components", saved);
        }
        return nbt;
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        if (nbt == null || !nbt.method_10545("id")) {
            return field_8037;
        }
        class_2960 id = class_2960.method_60654(nbt.method_10558("id"));
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) {
            return field_8037;
        }
        class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        class_2487 saved = nbt.method_10562("components");
        if (saved.method_10573(class_9334.field_49628.id(), class_2520.COMPOUND_TYPE)) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(saved.method_10562(class_9334.field_49628.id())));
        }
        if (saved.method_10545(class_9334.field_49641.id())) {
            stack.method_57379(class_9334.field_49641, saved.method_10577(class_9334.field_49641.id()));
        }
        if (saved.method_10545(class_9334.field_49631.id())) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(saved.method_10558(class_9334.field_49631.id())));
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7960() ? "0 air" : count + " " + item;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, count);
    }
}

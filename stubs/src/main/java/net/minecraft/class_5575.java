// Stand-in for Minecraft's TypeFilter (intermediary class_5575): selects entities of one class.
package net.minecraft;

public interface class_5575<B, T extends B> {

    T method_31796(B value);

    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return value -> type.isInstance(value) ? type.cast(value) : null;
    }
}

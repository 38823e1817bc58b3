// Stand-in for Minecraft's RegistryKey (intermediary class_5321): the id of a value in a named registry.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {

    public static <T> class_5321<T> method_29179(class_2960 registry, class_2960 value) {
        return new class_5321<>(registry, value);
    }

    public class_2960 method_29177() {
        return value;
    }
}

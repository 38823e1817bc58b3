// Stand-in for Minecraft's Inventory (intermediary class_1263): numbered item slots.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    class_1799 method_5434(int slot, int amount);

    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) {
            if (!method_5438(i).method_7960()) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is empty by default here, whereas Minecraft's Inventory declares markDirty without a
     * body, so each implementation must define it.
     */
    default void method_5431() {
    }

    default void method_5435(class_1657 player) {
    }

    default void method_5432(class_1657 player) {
    }

    default int method_5444() {
        return 99;
    }

    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }
}

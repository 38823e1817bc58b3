// Stand-in for Minecraft's ScreenHandlerType (intermediary class_3917): how a menu is made on the client.
package net.minecraft;

public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory) {
        this.factory = factory;
    }

    /** ScreenHandlerType$Factory. */
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}

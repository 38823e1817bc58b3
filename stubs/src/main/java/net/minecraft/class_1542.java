// Stand-in for Minecraft's ItemEntity (intermediary class_1542): an item stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        this.stack = stack;
        method_5814(x, y, z);
    }

    /**
     * No tracked data is registered here, while Minecraft's item entity syncs its stack as tracked
     * data.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    public void method_5749(class_2487 nbt) {
        stack = class_1799.method_57359(null, nbt.method_10562("Item"));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10566("Item", stack.method_57358(null));
    }
}

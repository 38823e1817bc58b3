// Stand-in for Minecraft's SimpleInventory (intermediary class_1277): a fixed number of item slots.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks.set(slot, stack);
        // This calls the interface's empty markDirty, whereas Minecraft's SimpleInventory notifies
        // its registered listeners at this point.
        method_5431();
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            stacks.set(slot, class_1799.field_8037);
        }
        method_5431();
        return taken;
    }

}

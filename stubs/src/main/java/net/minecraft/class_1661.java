// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots, armour and off hand.
package net.minecraft;

public class class_1661 implements class_1263 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public final class_1657 field_7546;
    public int field_7545;
    private final class_2371<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);

    public class_1661(class_1657 player) {
        this.field_7546 = player;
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
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            stacks.set(slot, class_1799.field_8037);
        }
        return taken;
    }

    public class_1799 method_7391() {
        return method_5438(field_7545);
    }

    public class_1799 offHand() {
        return method_5438(OFF_HAND_SLOT);
    }

    /** Puts the stack into matching stacks, then empty main slots; true when all of it fitted. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            class_1799 present = stacks.get(i);
            if (!present.method_7960() && class_1799.method_31577(present, stack)) {
                int moved = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                present.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            if (stacks.get(i).method_7960()) {
                stacks.set(i, stack.method_7972());
                stack.method_7939(0);
            }
        }
        return stack.method_7960();
    }
}

// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): a simple inventory of 36 main slots, armour and off hand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public final class_1657 field_7546;
    public int field_7545;

    public class_1661(class_1657 player) {
        super(41);
        this.field_7546 = player;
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
        // Unlike Minecraft, the selected and off-hand slots get no priority when stacking.
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            class_1799 present = method_5438(i);
            if (!present.method_7960() && class_1799.method_31577(present, stack)) {
                int moved = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                present.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            if (method_5438(i).method_7960()) {
                method_5447(i, stack.method_7972());
                stack.method_7939(0);
            }
        }
        return stack.method_7960();
    }
}

// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): the slots of an open menu.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    public final int field_7763;
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() {
        return type;
    }

    public static void method_17359(class_1263 inventory, int expectedSize) {
        if (inventory.method_5439() < expectedSize) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + expectedSize);
        }
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    /**
     * Empty here, unlike Minecraft, which returns the cursor stack to the player on close.
     */
    public void method_7595(class_1657 player) {
    }

    /**
     * Sends nothing, unlike Minecraft, which syncs changed slots to the client here.
     */
    public void method_7623() {
    }

    /** Moves the stack into slots start..end-1: first onto matching stacks, then into empty slots. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 present = slot.method_7677();
                if (pass == 0 && !present.method_7960() && class_1799.method_31577(present, stack)) {
                    int room = slot.method_7676(present) - present.method_7947();
                    int amount = Math.min(room, stack.method_7947());
                    if (amount > 0) {
                        present.method_7933(amount);
                        stack.method_7934(amount);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && present.method_7960() && slot.method_7680(stack)) {
                    slot.method_53512(stack.method_7971(slot.method_7676(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}

// Stand-in for Minecraft's NbtList (intermediary class_2499): a list of NBT values of one type.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    @Override
    public byte getType() {
        return LIST_TYPE;
    }

    public byte getHeldType() {
        return items.isEmpty() ? 0 : items.get(0).getType();
    }

    @Override
    public class_2520 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // Unlike Minecraft's NbtList, set does no type check, so an element of another type can
        // replace one here without the UnsupportedOperationException Minecraft throws.
        return items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!items.isEmpty() && element.getType() != getHeldType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + getHeldType());
        }
        items.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return items.remove(index);
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        class_2520 element = items.get(index);
        return element instanceof class_2519 string ? string.value() : element.asSnbt();
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 item : items) {
            copy.items.add(item.copy());
        }
        return copy;
    }

    @Override
    public String asSnbt() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i > 0 ? "," : "").append(items.get(i).asSnbt());
        }
        return out.append(']').toString();
    }

    @Override
    public String toString() {
        return asSnbt();
    }
}

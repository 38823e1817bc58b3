// Stand-in for Minecraft's Style (intermediary class_2583): a text colour and formattings.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public record class_2583(Integer color, Set<class_124> formattings) {
    public static final class_2583 EMPTY = new class_2583(null, Set.of());

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, formattings);
    }

    /**
     * Minecraft returns the empty style for RESET; here it is added.
     */
    public class_2583 withFormatting(class_124 formatting) {
        Set<class_124> next = formattings.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formattings);
        next.add(formatting);
        return new class_2583(formatting.getColor() != null ? formatting.getColor() : color, Set.copyOf(next));
    }
}

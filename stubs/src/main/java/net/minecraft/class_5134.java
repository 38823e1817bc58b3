// Stand-in for Minecraft's EntityAttributes (intermediary class_5134): the attributes this mod sets.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = class_6880.of(new class_1320("attribute.name.generic.max_health", 20.0));
    public static final class_6880<class_1320> field_23717 = class_6880.of(new class_1320("attribute.name.generic.follow_range", 32.0));
    public static final class_6880<class_1320> field_23719 = class_6880.of(new class_1320("attribute.name.generic.movement_speed", 0.7));

    private class_5134() {
    }
}

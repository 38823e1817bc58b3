// Stand-in for Minecraft's SwimGoal (intermediary class_1347): keeps a mob afloat; this world has no water.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_4134.field_18407));
    }

    @Override
    public boolean method_6264() {
        // Never starts here, while Minecraft's starts in water or lava.
        return false;
    }
}

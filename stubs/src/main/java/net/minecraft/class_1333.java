// Stand-in for Minecraft's LookControl (intermediary class_1333): turns a mob's head toward a point.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_20248(double x, double y, double z) {
        double dx = x - mob.method_23317();
        double dz = z - mob.method_23321();
        if (dx * dx + dz * dz > 1.0E-7) {
            // Sets head yaw at once, while Minecraft turns it over several ticks.
            mob.method_5847((float) Math.toDegrees(Math.atan2(-dx, dz)));
        }
    }
}

// Stand-in for Minecraft's EntityNavigation (intermediary class_1408): walks a mob straight toward its target.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 target;
    private double speed;
    private boolean canSwim;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.speed = speed;
        // This stub always reports success and later walks in a straight line over flat ground;
        // Minecraft's navigation returns false when it finds no path to the point.
        return true;
    }

    public void method_6340() {
        target = null;
    }

    public boolean method_6357() {
        return target == null;
    }

    public void method_6354(boolean canSwim) {
        this.canSwim = canSwim;
    }

    /** One step of (speed x movement speed) blocks toward the target; arriving within that step ends the path. */
    public void method_6360() {
        if (target == null) {
            return;
        }
        class_243 pos = mob.method_19538();
        class_243 toTarget = new class_243(target.field_1352 - pos.field_1352, 0, target.field_1350 - pos.field_1350);
        double step = speed * mob.method_45325(class_5134.field_23719) * 0.25;
        double distance = Math.sqrt(toTarget.method_1027());
        if (distance <= Math.max(step, 0.05)) {
            mob.method_5814(target.field_1352, pos.field_1351, target.field_1350);
            target = null;
            return;
        }
        class_243 next = pos.method_1019(toTarget.method_1029().method_1021(step));
        mob.method_5814(next.field_1352, next.field_1351, next.field_1350);
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.field_1352, toTarget.field_1350));
        mob.method_36456(yaw);
        mob.method_5636(yaw);
    }
}

// Stand-in for Minecraft's MobEntity (intermediary class_1308): goals, navigation and look control, run on the server tick.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1408 field_6189;
    protected final class_1333 field_6206;
    private boolean aiDisabled;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6189 = new class_1408(this);
        this.field_6206 = new class_1333(this);
        if (world != null && !world.method_8608()) {
            method_5959();
        }
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23717)
                .method_26867(class_5134.field_23719);
    }

    protected void method_5959() {
    }

    public class_1408 method_5942() {
        return field_6189;
    }

    public class_1333 method_5988() {
        return field_6206;
    }

    public void method_5977(boolean disabled) {
        this.aiDisabled = disabled;
    }

    public void method_5971() {
        this.persistent = true;
    }

    public boolean method_5974(double distanceSquared) {
        return true;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908() != null && !method_37908().method_8608() && !aiDisabled && !method_31481()) {
            // Only the goal selector and navigation run here, whereas Minecraft's mob also ticks
            // its target selector and its look, move and jump controls each tick.
            field_6201.method_6275();
            field_6189.method_6360();
        }
    }
}

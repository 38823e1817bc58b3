// Stand-in for Minecraft's BipedEntityModel (intermediary class_572): the body parts and pose fields this mod sets.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    public boolean field_3400;
    public float field_3396;
    public class_573 field_3399 = class_573.field_3409;
    public class_573 field_3395 = class_573.field_3409;

    public class_572(class_630 root) {
        field_3398 = root.child("head");
        field_3394 = root.child("hat");
        field_3391 = root.child("body");
        field_3401 = root.child("right_arm");
        field_27433 = root.child("left_arm");
        field_3392 = root.child("right_leg");
        field_3397 = root.child("left_leg");
    }

    // Stand-in for BipedEntityModel$ArmPose (intermediary class_572.class_573).
    public enum class_573 {
        /** EMPTY. */
        field_3409
    }
}

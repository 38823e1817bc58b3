// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591): a biped with the outer skin layer parts.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483;
    public final class_630 field_3484;
    public final class_630 field_3486;
    public final class_630 field_3482;
    public final class_630 field_3479;

    /**
     * thinArms is ignored, whereas Minecraft's model keeps it for slim arms.
     */
    public class_591(class_630 root, boolean thinArms) {
        super(root);
        field_3483 = root.child("jacket");
        field_3484 = root.child("left_sleeve");
        field_3486 = root.child("right_sleeve");
        field_3482 = root.child("left_pants");
        field_3479 = root.child("right_pants");
    }

}

// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the item components this mod uses.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    public static final class_9331<Boolean> field_49641 = new class_9331<>("minecraft:enchantment_glint_override");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");

    private class_9334() {
    }
}

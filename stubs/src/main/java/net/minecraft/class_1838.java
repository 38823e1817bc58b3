// Stand-in for Minecraft's ItemUsageContext (intermediary class_1838): who used an item on which block.
package net.minecraft;

public record class_1838(class_1657 player, class_1268 hand, class_3965 hit) {

}

// Stand-in for Minecraft's DamageSource (intermediary class_1282): what hurt an entity.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {
}

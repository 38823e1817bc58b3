// Stand-in for Minecraft's Box (intermediary class_238): an axis-aligned box.
package net.minecraft;

/**
 * Corners are kept as given; Minecraft's Box sorts them.
 */
public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    public class_238 method_989(double x, double y, double z) {
        return new class_238(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

}

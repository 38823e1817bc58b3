// Stand-in for Minecraft's MathHelper (intermediary class_3532): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** The angle brought into [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }
}

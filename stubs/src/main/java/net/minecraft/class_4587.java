// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of transforms kept as JOML matrices.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Only the position matrix is kept per entry; Minecraft's MatrixStack also keeps a normal matrix,
 * which scale and rotate update too.
 */
public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    /** Rotates about the point (x, y, z). */
    public void method_49278(Quaternionf rotation, float x, float y, float z) {
        stack.peek().rotateAround(rotation, x, y, z);
    }
}

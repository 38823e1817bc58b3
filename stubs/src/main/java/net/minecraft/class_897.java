// Stand-in for Minecraft's EntityRenderer (intermediary class_897): resolves an entity's texture; drawing does nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** getTexture. */
    public abstract class_2960 method_3931(T entity);

    /** render: the base renderer draws only the name label, which here draws nothing. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertices, int light) {
        method_3926(entity, entity.method_5477(), matrices, vertices, light, tickDelta);
    }

    /** renderLabelIfPresent: nothing is drawn. */
    protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 vertices, int light, float tickDelta) {
    }
}

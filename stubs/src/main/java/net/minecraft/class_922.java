// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): renders its model with the entity's texture layer (drawing nothing).
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    protected M field_4737;

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertices, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertices, light);
    }

    /** render: asks for the model's layer with the entity's texture and renders the model into it. */
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertices, int light) {
        matrices.method_22903();
        class_4588 buffer = vertices.getBuffer(field_4737.method_23500(method_3931(entity)));
        field_4737.method_60879(matrices, buffer, light, class_4608.field_21444);
        matrices.method_22909();
        method_3926(entity, entity.method_5477(), matrices, vertices, light, tickDelta);
    }
}

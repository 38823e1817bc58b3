// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen over a menu (screen handler).
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected final class_2561 field_29347;
    protected int field_25269 = 8;
    protected int field_25270;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25270 = field_2779 - 94;
    }

    public T getScreenHandler() {
        return field_2797;
    }

    /** Centres the panel in the window. */
    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // No slots, items or cursor-held stack are drawn here, unlike Minecraft's HandledScreen,
        // which draws all three.
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0.0F);
        method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
        method_2380(context, mouseX, mouseY);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public final void method_25393() {
        super.method_25393();
        // Ticks unconditionally; Minecraft's HandledScreen closes the menu instead when the player
        // is dead or removed.
        method_37432();
    }

    protected void method_37432() {
    }

    /** Closing the screen closes the menu for the player. */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) {
            field_22787.field_1724.method_7346();
        }
        super.method_25419();
    }
}

// Stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, message, state and clicks.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x;
    private int y;
    public int field_22758;
    public int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int method_25368() { return field_22758; }

    public int method_25364() { return field_22759; }

    public void method_25358(int width) { this.field_22758 = width; }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    /** Hovered as of the last render. */
    public boolean method_49606() { return hovered; }

    public boolean method_25367() { return hovered || focused; }

    @Override
    public boolean method_25370() { return focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        // Scissor areas are ignored here; ClickableWidget also needs the point inside the current
        // scissor area.
        hovered = inside(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    /** Draws the message centred on the widget. */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // ClickableWidget declares this method abstract, so its subclasses must draw themselves.
        context.method_27534(class_310.method_1551().field_1772, message, x + field_22758 / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    /** A left click inside an active, visible widget is its click. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        // No click sound plays first, unlike ClickableWidget, which plays its down sound before
        // onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }
}

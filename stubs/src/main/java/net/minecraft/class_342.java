// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): keeps its text, typed at the end, and reports changes.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Replaces the text, cut to the maximum length, and tells the listener. */
    public void method_1852(String text) {
        // No text predicate is checked here; TextFieldWidget ignores text its predicate rejects.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private boolean typing() {
        return field_22764 && editable && method_25370();
    }

    /** A printable character typed into the focused, editable field is appended while there is room. */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!typing() || chr < ' ' || chr == '\u007f' || chr == '\u00a7') {
            return false;
        }
        if (text.length() < maxLength) {
            // Appended at the end; TextFieldWidget inserts at the cursor, replacing any selection.
            text += chr;
            changed();
        }
        return true;
    }

    /** Backspace (259) removes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace is handled; TextFieldWidget also handles delete, the arrow keys, home,
        // end and copy-paste shortcuts.
        if (!typing() || keyCode != 259) {
            return false;
        }
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            changed();
        }
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(font, placeholder, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFF707070, true);
        } else {
            context.method_51433(font, text, method_46426() + 4, method_46427() + (field_22759 - 8) / 2,
                    editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
    }
}

// Stand-in for Minecraft's CheckboxWidget (intermediary class_4286): a box that toggles when pressed and reports it.
package net.minecraft;

public class class_4286 extends class_4264 {
    private static final int BOX_SIZE = 17;
    private boolean checked;
    private final class_8930 callback;

    private class_4286(int x, int y, int width, class_2561 message, boolean checked, class_8930 callback) {
        super(x, y, width, BOX_SIZE, message);
        this.checked = checked;
        this.callback = callback;
    }

    public static class_8929 method_54787(class_2561 message, class_327 textRenderer) {
        return new class_8929(message, textRenderer);
    }

    public boolean method_20372() {
        return checked;
    }

    @Override
    public void method_25306() {
        checked = !checked;
        callback.onValueChange(this, checked);
    }

    /** CheckboxWidget$Callback. */
    @FunctionalInterface
    public interface class_8930 {
        void onValueChange(class_4286 checkbox, boolean checked);
    }

    /** CheckboxWidget$Builder. */
    public static class class_8929 {
        private final class_2561 message;
        private final class_327 textRenderer;
        private int x;
        private int y;
        private boolean checked;
        private class_8930 callback = (checkbox, value) -> { };

        class_8929(class_2561 message, class_327 textRenderer) {
            this.message = message;
            this.textRenderer = textRenderer;
        }

        public class_8929 method_54789(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public class_8929 method_54794(boolean checked) {
            this.checked = checked;
            return this;
        }

        public class_8929 method_54791(class_8930 callback) {
            this.callback = callback;
            return this;
        }

        public class_4286 method_54788() {
            int width = BOX_SIZE + 4 + textRenderer.method_27525(message);
            return new class_4286(x, y, width, message, checked, callback);
        }
    }
}

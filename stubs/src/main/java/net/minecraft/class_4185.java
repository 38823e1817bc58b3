// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a pressable widget that runs its press action.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_4264 {
    public static final class_7841 field_40754 = Supplier::get;
    protected final class_4241 onPress;

    /**
     * The narration supplier is ignored here, unlike Minecraft's ButtonWidget, which keeps it to
     * build the button's narration.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25306() {
        onPress.onPress(this);
    }

    /** ButtonWidget$PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget$NarrationSupplier. */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> message);
    }
}

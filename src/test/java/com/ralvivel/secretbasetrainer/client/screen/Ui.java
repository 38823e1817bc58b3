package com.ralvivel.secretbasetrainer.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4264;

/** The local player's hands on the client: reads the open screen, presses its buttons, fills its fields. */
final class Ui {
    private Ui() {}

    static class_437 screen() {
        return class_310.method_1551().field_1755;
    }

    /** The nth visible widget on the open screen whose message reads so (several buttons may share a label). */
    static class_339 widget(String message, int nth) {
        assertNotNull(screen(), "no screen is open");
        for (class_364 child : screen().method_25396()) {
            // nth counts down only on visible widgets with exactly this label, so hidden or other
            // widgets never use it up.
            if (child instanceof class_339 w && w.field_22764 && w.method_25369().getString().equals(message) && nth-- == 0) {
                return w;
            }
        }
        // fail throws, so nothing is returned from here.
        return fail("no widget '" + message + "' on " + screen().getClass().getSimpleName());
    }

    static void press(String message) {
        press(message, 0);
    }

    /** Presses a button as a click would: only an active one. */
    static void press(String message, int nth) {
        class_339 button = widget(message, nth);
        // An inactive button fails the test instead of being ignored.
        assertTrue(button.field_22763, "'" + message + "' is not active");
        ((class_4264) button).method_25306();
    }

    static void type(String field, String text) {
        ((class_342) widget(field, 0)).method_1852(text);
    }

    static String text(String field) {
        return ((class_342) widget(field, 0)).method_1882();
    }

    /** The mouse moves to (x, y), the screen is drawn under it, and the player clicks there. */
    static void click(int x, int y) {
        screen().method_25394(new class_332(), x, y, 0.0F);
        screen().method_25402(x, y, 0);
    }

    static String drawn() {
        // The screen is rendered anew, so the text reflects its latest state.
        return String.join("\n", class_310.method_1551().renderScreen().getDrawnText());
    }
}

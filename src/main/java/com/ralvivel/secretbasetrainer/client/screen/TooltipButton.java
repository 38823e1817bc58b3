/*
 * Adds an optional tooltip to a styled button. withTooltip sets it and returns the same button so
 * it can be chained after construction, and callers check hasCustomTooltip before reading it.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

/**
 * A styled button that carries a custom tooltip.
 */
public class TooltipButton extends CobblemonStyledButton {
    /**
     * Null until withTooltip is called, which is exactly what hasCustomTooltip reports.
     */
    private class_2561 customTooltip;

    public TooltipButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress);
    }

    public TooltipButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean isActive) {
        super(x, y, width, height, message, onPress, isActive);
    }

    public TooltipButton withTooltip(class_2561 tooltip) {
        this.customTooltip = tooltip;
        return this;
    }

    /**
     * Wraps the plain text as a literal component, so it is shown as given rather than looked up
     * as a translation key.
     */
    public TooltipButton withTooltip(String text) {
        return withTooltip(class_2561.method_43470(text));
    }

    public class_2561 getCustomTooltip() {
        return customTooltip;
    }

    public boolean hasCustomTooltip() {
        return customTooltip != null;
    }
}

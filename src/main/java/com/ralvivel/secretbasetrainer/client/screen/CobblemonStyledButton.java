/*
 * Draws a button in a flat blue style with a shadow, a two-step top gradient, a bevelled border, a
 * hover glow and state-dependent text colour, while keeping the message and press callback of the
 * class_4185 it extends. Colours are packed ARGB ints built by color and adjusted per channel by
 * lighten, darken and blend. Each draw derives three states: enabled from field_22763, hovered
 * only when enabled, and selected when either the setSelected flag or the constructor's isActive
 * flag is set. These states pick the background, border and text colours.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class CobblemonStyledButton extends class_4185 {
    /**
     * Packs the channels as 0xAARRGGBB; an alpha of 0xFF sets the sign bit, so opaque colours are
     * negative ints. Inputs are expected in 0..255, since larger values would spill into the
     * neighbouring channel.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Adds amount to each colour channel, capped at 255, and keeps alpha; the & 0xFF masks undo
     * the sign extension from >>. BTN_BG lightened by 15 gives 0x37,0x46,0x64.
     */
    private static int lighten(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Subtracts amount from each colour channel, floored at 0, and keeps alpha; BTN_BORDER
     * darkened by 30 gives 0x32,0x55,0x8C.
     */
    private static int darken(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static final int BTN_BG = color(0x28, 0x37, 0x55, 0xFF);
    private static final int BTN_HOVER = color(0x37, 0x50, 0x78, 0xFF);
    private static final int BTN_DISABLED = color(0x1C, 0x21, 0x2D, 0xFF);

    private static final int BTN_ACTIVE = color(0x46, 0x69, 0xA0, 0xFF);
    private static final int BTN_SELECTED = color(0x52, 0x76, 0xB2, 0xFF);
    private static final int BTN_SELECTED_HOVER = color(0x5F, 0x84, 0xC2, 0xFF);

    private static final int BTN_BORDER = color(0x50, 0x73, 0xAA, 0xFF);
    private static final int BTN_BORDER_HOVER = color(0x6E, 0x9B, 0xDC, 0xFF);
    private static final int BTN_BORDER_SELECTED = color(0x9E, 0xCD, 0xFF, 0xFF);
    /**
     * Alpha 0xB4 lets the shadow partly show what lies beneath.
     */
    private static final int BTN_SHADOW = color(0x0F, 0x14, 0x1E, 0xB4);

    private static final int TEXT_PRIMARY = color(0xFF, 0xFF, 0xFF, 0xFF);
    private static final int TEXT_DIM = color(0x82, 0x96, 0xAF, 0xFF);
    private static final int TEXT_GLOW = color(0xB4, 0xD2, 0xFF, 0xFF);
    private static final int TEXT_SELECTED = color(0xFF, 0xF5, 0xD7, 0xFF);

    /**
     * Fixed at construction; together with selected it puts the button in its selected look.
     */
    private final boolean isActive;
    /**
     * Read once from class_310.method_1551() when the button is made and reused for each draw.
     */
    private final class_327 font;
    private boolean selected;

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        // Delegates with isActive false.
        this(x, y, width, height, message, onPress, false);
    }

    public CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean isActive) {
        super(x, y, width, height, message, onPress, field_40754);
        this.isActive = isActive;
        this.font = class_310.method_1551().field_1772;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float partialTick) {
        // Hover only counts while field_22763 is true, so a disabled button never shows hover
        // colours or the glow.
        boolean hovered = this.field_22763 && this.method_49606();
        boolean selectedState = this.selected || this.isActive;

        // The shadow is offset 1 px right and down; the background drawn next covers all of it
        // except the right and bottom strips.
        if (this.field_22763) {
            context.method_25294(this.method_46426() + 1, this.method_46427() + 1,
                        this.method_46426() + this.field_22758 + 1, this.method_46427() + this.field_22759 + 1, BTN_SHADOW);
        }

        int bgColor;
        if (!this.field_22763) {
            bgColor = BTN_DISABLED;
        } else if (selectedState) {
            bgColor = hovered ? BTN_SELECTED_HOVER : BTN_SELECTED;
        } else {
            bgColor = hovered ? BTN_HOVER : BTN_BG;
        }

        context.method_25294(this.method_46426(), this.method_46427(),
                    this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, bgColor);

        if (this.field_22763) {
            // The top third gets a lighter band (25 brighter when hovered, 15 otherwise), and the
            // part from a third to a half gets a band halfway between that and the base; at height
            // 16 these cover y+1..y+5 and y+5..y+8.
            int gradientTop = lighten(bgColor, hovered ? 25 : 15);
            int gradientMid = bgColor;
            context.method_25294(this.method_46426() + 1, this.method_46427() + 1,
                        this.method_46426() + this.field_22758 - 1, this.method_46427() + this.field_22759 / 3, gradientTop);
            context.method_25294(this.method_46426() + 1, this.method_46427() + this.field_22759 / 3,
                        this.method_46426() + this.field_22758 - 1, this.method_46427() + this.field_22759 / 2,
                        blend(gradientTop, gradientMid, 0.5f));
        }

        int borderColor;
        if (selectedState) {
            // A hovered selected button uses the same hover border as an unselected one.
            borderColor = hovered ? BTN_BORDER_HOVER : BTN_BORDER_SELECTED;
        } else {
            borderColor = hovered ? BTN_BORDER_HOVER : BTN_BORDER;
        }
        // Top and left edges get borderColor and bottom and right get the 30-darker shade, which
        // gives a raised look.
        int borderDark = darken(borderColor, 30);

        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + 1, borderColor);
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.field_22759, borderColor);
        context.method_25294(this.method_46426(), this.method_46427() + this.field_22759 - 1, this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, borderDark);
        context.method_25294(this.method_46426() + this.field_22758 - 1, this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, borderDark);

        if (hovered && this.field_22763) {
            // Glow ring at alpha 0x3C, one pixel outside the button on all four sides.
            int glowColor = color(0x6E, 0x9B, 0xDC, 0x3C);
            context.method_25294(this.method_46426() - 1, this.method_46427() - 1,
                        this.method_46426() + this.field_22758 + 1, this.method_46427(), glowColor);
            context.method_25294(this.method_46426() - 1, this.method_46427() + this.field_22759,
                        this.method_46426() + this.field_22758 + 1, this.method_46427() + this.field_22759 + 1, glowColor);
            context.method_25294(this.method_46426() - 1, this.method_46427(),
                        this.method_46426(), this.method_46427() + this.field_22759, glowColor);
            context.method_25294(this.method_46426() + this.field_22758, this.method_46427(),
                        this.method_46426() + this.field_22758 + 1, this.method_46427() + this.field_22759, glowColor);
        }

        // Enabled unselected buttons get a 1-px highlight just inside the top border; selected
        // ones get a translucent line two pixels above the bottom edge instead.
        if (this.field_22763 && !selectedState) {
            context.method_25294(this.method_46426() + 1, this.method_46427() + 1,
                        this.method_46426() + this.field_22758 - 1, this.method_46427() + 2, lighten(bgColor, 20));
        }

        if (this.field_22763 && selectedState) {
            context.method_25294(this.method_46426() + 2, this.method_46427() + this.field_22759 - 3,
                        this.method_46426() + this.field_22758 - 2, this.method_46427() + this.field_22759 - 2, color(0xDC, 0xEC, 0xFF, 0xB4));
        }

        int textColor;
        if (!this.field_22763) {
            textColor = TEXT_DIM;
        } else if (selectedState) {
            textColor = TEXT_SELECTED;
        } else {
            textColor = hovered ? TEXT_GLOW : TEXT_PRIMARY;
        }
        // Centred horizontally; (height-8)/2 centres text 8 px tall, so a 16-px button puts it at
        // y+4.
        context.method_27534(this.font, this.method_25369(),
                                           this.method_46426() + this.field_22758 / 2,
                                           this.method_46427() + (this.field_22759 - 8) / 2,
                                           textColor);
    }

    /**
     * Linear mix per channel, where ratio 0 gives color1 and 1 gives color2, truncated toward
     * zero: halfway between 0x37 and 0x28 is 47.5, stored as 47 (0x2F).
     */
    private static int blend(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int a = (int)(a1 * (1 - ratio) + a2 * ratio);
        int r = (int)(r1 * (1 - ratio) + r2 * ratio);
        int g = (int)(g1 * (1 - ratio) + g2 * ratio);
        int b = (int)(b1 * (1 - ratio) + b2 * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}

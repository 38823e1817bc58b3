/*
 * Draws a tooltip box near the mouse, with the first line centred in gold as a header and the
 * remaining lines left-aligned below it. The String and class_2561 overloads split text into lines
 * on real or escaped line breaks and pass the list on. The list overload sizes the box from the
 * widest line, keeps it on screen and calls renderStyledTooltip to paint it.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class CustomTooltipRenderer {
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static final int TOOLTIP_BG = color(0x16, 0x1C, 0x28, 0xEB);
    private static final int TOOLTIP_BORDER = color(0x37, 0x50, 0x7D, 0xF0);
    private static final int TOOLTIP_BORDER_GLOW = color(0x4B, 0x6E, 0xAA, 0x8C);
    private static final int TOOLTIP_SHADOW = color(0x0A, 0x0F, 0x19, 0xA0);
    private static final int HEADER_BG = color(0x23, 0x30, 0x46, 0xDC);
    private static final int SEPARATOR = color(0x2D, 0x41, 0x64, 0xB4);

    public static void renderTooltip(class_332 context, class_327 font,
                                     List<class_2561> lines, int mouseX, int mouseY,
                                     int screenWidth, int screenHeight) {
        // An empty list draws nothing, which also covers null or empty text coming from the other
        // overloads.
        if (lines.isEmpty()) return;

        int maxWidth = 0;
        for (class_2561 line : lines) {
            int width = font.method_27525(line);
            if (width > maxWidth) maxWidth = width;
        }

        // 8 px of padding on each side; height is 8 on top, 10 per line and 6 at the bottom, so
        // one line gives 24 and three give 44.
        int tooltipWidth = maxWidth + 16;
        int tooltipHeight = 8 + lines.size() * 10 + 6;

        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;

        // Flips to the left of the cursor when the right edge would pass screenWidth-4: with
        // screenWidth 320, mouseX 300 and width 60, 312+60 exceeds 316, so x becomes 228.
        if (tooltipX + tooltipWidth > screenWidth - 4) {
            tooltipX = mouseX - tooltipWidth - 12;
        }
        if (tooltipY + tooltipHeight > screenHeight - 4) {
            tooltipY = screenHeight - tooltipHeight - 4;
        }
        // Checked after the bottom clamp, so a tooltip taller than the screen is pinned to the
        // top.
        if (tooltipY < 4) tooltipY = 4;

        renderStyledTooltip(context, font, lines, tooltipX, tooltipY, tooltipWidth, tooltipHeight);
    }

    public static void renderTooltip(class_332 context, class_327 font,
                                     String text, int mouseX, int mouseY,
                                     int screenWidth, int screenHeight) {
        List<class_2561> lines = splitTooltipLines(text);
        renderTooltip(context, font, lines, mouseX, mouseY, screenWidth, screenHeight);
    }

    public static void renderTooltip(class_332 context, class_327 font,
                                     class_2561 text, int mouseX, int mouseY,
                                     int screenWidth, int screenHeight) {
        // Translatable text may already contain JSON line breaks in the target language.
        List<class_2561> lines = splitTooltipLines(text.getString());
        renderTooltip(context, font, lines, mouseX, mouseY, screenWidth, screenHeight);
    }

    private static List<class_2561> splitTooltipLines(String text) {
        List<class_2561> lines = new ArrayList<class_2561>();
        if (text == null || text.isEmpty()) return lines;

        // Literal backslash escapes also become breaks; the escaped \r\n pair is replaced before
        // \n so no stray \r text is left behind.
        String normalizedText = text
            .replace("\r\n", "\n")
            .replace("\r", "\n")
            .replace("\\r\\n", "\n")
            .replace("\\n", "\n");

        // String.split drops trailing empty strings, so a trailing break adds no blank line, while
        // blank lines in the middle stay.
        String[] parts = normalizedText.split("\n");
        for (String part : parts) {
            lines.add(class_2561.method_43470(part));
        }
        return lines;
    }

    private static void renderStyledTooltip(class_332 context, class_327 font,
                                            List<class_2561> lines, int x, int y, int width, int height) {
        // This push and the pop at the end bracket the 400 offset from method_46416 so it doesn't
        // carry into later drawing.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);

        // The shadow sits 2 px down and right; the glow lines frame the box one pixel outside.
        context.method_25294(x + 2, y + 2, x + width + 2, y + height + 2, TOOLTIP_SHADOW);
        context.method_25294(x - 1, y - 1, x + width + 1, y, TOOLTIP_BORDER_GLOW);
        context.method_25294(x - 1, y + height, x + width + 1, y + height + 1, TOOLTIP_BORDER_GLOW);
        context.method_25294(x - 1, y, x, y + height, TOOLTIP_BORDER_GLOW);
        context.method_25294(x + width, y, x + width + 1, y + height, TOOLTIP_BORDER_GLOW);

        context.method_25294(x, y, x + width, y + height, TOOLTIP_BG);

        context.method_25294(x, y, x + width, y + 1, TOOLTIP_BORDER);
        context.method_25294(x, y + height - 1, x + width, y + height, TOOLTIP_BORDER);
        context.method_25294(x, y, x + 1, y + height, TOOLTIP_BORDER);
        context.method_25294(x + width - 1, y, x + width, y + height, TOOLTIP_BORDER);

        if (!lines.isEmpty()) {
            // The header band covers the first 10 px inside the border, with a 1-px separator at
            // y+11; the first line, at y+3, sits in it, and the second starts at y+13 below it.
            context.method_25294(x + 1, y + 1, x + width - 1, y + 11, HEADER_BG);
            context.method_25294(x + 1, y + 11, x + width - 1, y + 12, SEPARATOR);
        }

        int textY = y + 3;
        for (int i = 0; i < lines.size(); i++) {
            class_2561 line = lines.get(i);
            if (i == 0) {
                int textX = x + (width - font.method_27525(line)) / 2;
                context.method_51439(font, line, textX, textY, 0xFFFFD700, false);
            } else {
                context.method_51439(font, line, x + 8, textY, 0xFFE6EEF8, false);
            }
            textY += 10;
        }

        context.method_51448().method_22909();
    }
}

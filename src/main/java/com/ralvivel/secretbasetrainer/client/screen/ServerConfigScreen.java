/*
 * Builds a settings panel for four server options: a clone battle XP multiplier, a stuck-battle
 * forfeit toggle with its timeout in seconds, and whether admins may edit other players' clones.
 * method_25426 computes the panel geometry, stores it in fields and registers the buttons. Each
 * button's handler changes the value in ServerConfig.get(), then calls saveConfig, which writes
 * the file and sends all four values in one UpdateServerConfigPacket. Each handler then calls
 * updateButtonLabels, which rebuilds the labels from the stored config. Rendering draws the panel
 * frame from the same geometry fields and then draws the widgets on top.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.config.ServerConfig;
import com.ralvivel.secretbasetrainer.network.UpdateServerConfigPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

/**
 * Client-side server configuration editor.
 */
public class ServerConfigScreen extends class_437 {
    /**
     * Palette for the panel frame and the label text; TEXT_ON, TEXT_OFF and TEXT_VALUE color the
     * parts of the button labels that change, which updateButtonLabels builds.
     */
    private static final int PANEL_BG = color(38, 27, 19, 245);
    private static final int HEADER_BG = color(58, 41, 27, 255);
    private static final int CONTENT_BG = color(30, 22, 16, 235);
    private static final int SECTION_BG = color(52, 38, 26, 235);
    private static final int BORDER_COLOR = color(184, 140, 92, 255);
    private static final int BORDER_SHADOW = color(92, 68, 46, 255);
    private static final int BORDER_HIGHLIGHT = color(224, 178, 124, 255);
    private static final int ACCENT_GREEN = color(168, 214, 146, 255);
    private static final int ACCENT_GOLD = color(240, 230, 70, 255);
    private static final int TEXT_PRIMARY = color(245, 230, 200, 255);
    private static final int TEXT_SECONDARY = color(186, 208, 160, 255);
    private static final int TEXT_DIM = color(158, 128, 96, 255);
    private static final int TEXT_ON = color(95, 255, 125, 255);
    private static final int TEXT_OFF = color(255, 95, 105, 255);
    private static final int TEXT_VALUE = color(245, 232, 110, 255);

    /**
     * Screen reopened by the Done button and by method_25419.
     */
    private final class_437 parent;

    /**
     * Panel geometry is recomputed in method_25426 and read by every draw method, so drawing
     * relies on that setup having run first.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    /**
     * Held as fields because updateButtonLabels rewrites their text after every change, and for
     * the three timeout controls also their enabled state.
     */
    private class_4185 xpMinusButton;
    private class_4185 xpValueButton;
    private class_4185 xpPlusButton;
    private class_4185 timeoutToggleButton;
    private class_4185 timeoutMinusButton;
    private class_4185 timeoutValueButton;
    private class_4185 timeoutPlusButton;
    private class_4185 adminEditToggleButton;

    public ServerConfigScreen(class_437 parent) {
        super(class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.title"));
        this.parent = parent;
    }

    /**
     * Packs the channels as an ARGB int, e.g. color(184, 140, 92, 255) gives 0xFFB88C5C.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Lays out and registers every widget from the current screen width, so the layout follows the
     * width each time this runs.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // The width is capped at 360 and otherwise leaves 20 pixels on each side: a 320-wide
        // screen gives panelWidth 280 and panelX 20, and an 854-wide screen gives 360 and panelX
        // 247.
        panelWidth = Math.min(360, field_22789 - 40);
        panelHeight = 248;
        panelX = (field_22789 - panelWidth) / 2;
        panelY = 20;

        // Rows are inset 18 pixels on each side, so a panelWidth of 360 gives a contentWidth of
        // 324.
        int contentX = panelX + 18;
        int contentWidth = panelWidth - 36;
        int rowHeight = 22;
        int arrowWidth = 24;
        // The row offsets set here (68, then +40, then +56) are tied to the section bands drawn in
        // drawContentFrame, so moving a row means updating both places.
        int rowY = panelY + 68;

        // The value button fills the space left by two 24-pixel arrows and two 4-pixel gaps: 324 -
        // 48 - 8 = 268, so the plus arrow ends exactly at contentX + 324.
        int xpValueWidth = contentWidth - (arrowWidth * 2) - 8;
        xpMinusButton = method_37063(new CobblemonStyledButton(
                contentX, rowY, arrowWidth, rowHeight, class_2561.method_43470("◀"), button -> {
                    // Arrows step by one tenth of the multiplier; the setter clamps and saves
                    // before the label refresh reads the stored value back.
                    setXpTenths(getXpTenths() - 1);
                    updateButtonLabels();
                }));
        xpValueButton = method_37063(new CobblemonStyledButton(
                contentX + arrowWidth + 4, rowY, xpValueWidth, rowHeight, class_2561.method_43473(), button -> {
                    // Clicking the value resets the multiplier to 1.0, which is shown as 100%.
                    setXpTenths(10);
                    updateButtonLabels();
                }));
        xpPlusButton = method_37063(new CobblemonStyledButton(
                contentX + arrowWidth + 4 + xpValueWidth + 4, rowY, arrowWidth, rowHeight, class_2561.method_43470("▶"), button -> {
                    setXpTenths(getXpTenths() + 1);
                    updateButtonLabels();
                }));

        rowY += rowHeight + 18;
        int rowGap = 8;
        // Splits the row into halves around an 8-pixel gap. With contentWidth 324, the toggle is
        // 158 wide, the right group starts at contentX + 166, and its value button is 158 - 56 =
        // 102 wide.
        int leftHalfWidth = (contentWidth - rowGap) / 2;
        int rightX = contentX + leftHalfWidth + rowGap;
        int rightWidth = contentWidth - leftHalfWidth - rowGap;
        int timeoutValueWidth = rightWidth - (arrowWidth * 2) - 8;
        timeoutToggleButton = method_37063(new CobblemonStyledButton(
                contentX, rowY, leftHalfWidth, rowHeight, class_2561.method_43473(), button -> {
                    // The toggle flips the flag stored in ServerConfig rather than local state, so
                    // the label always shows the stored value.
                    boolean enabled = !ServerConfig.get().isStuckBattleTimeoutEnabled();
                    ServerConfig.get().setStuckBattleTimeoutEnabled(enabled);
                    saveConfig();
                    updateButtonLabels();
                }));
        timeoutMinusButton = method_37063(new CobblemonStyledButton(
                rightX, rowY, arrowWidth, rowHeight, class_2561.method_43470("◀"), button -> {
                    // The timeout steps by 5 seconds; setTimeoutSeconds keeps it within 10 to
                    // 3600.
                    setTimeoutSeconds(getTimeoutSeconds() - 5);
                    updateButtonLabels();
                }));
        timeoutValueButton = method_37063(new CobblemonStyledButton(
                rightX + arrowWidth + 4, rowY, timeoutValueWidth, rowHeight, class_2561.method_43473(), button -> {
                    // Clicking the value resets the timeout to 90 seconds.
                    setTimeoutSeconds(90);
                    updateButtonLabels();
                }));
        timeoutPlusButton = method_37063(new CobblemonStyledButton(
                rightX + arrowWidth + 4 + timeoutValueWidth + 4, rowY, arrowWidth, rowHeight, class_2561.method_43470("▶"), button -> {
                    setTimeoutSeconds(getTimeoutSeconds() + 5);
                    updateButtonLabels();
                }));

        rowY += rowHeight + 34;
        adminEditToggleButton = method_37063(new CobblemonStyledButton(
                contentX, rowY, contentWidth, rowHeight, class_2561.method_43473(), button -> {
                    boolean enabled = !ServerConfig.get().canAdminsEditOtherClones();
                    ServerConfig.get().setAdminsCanEditOtherClones(enabled);
                    saveConfig();
                    updateButtonLabels();
                }));

        // The Done button sits 30 pixels above the panel bottom, inside the footer band that
        // drawFooter starts 40 pixels up.
        method_37063(new CobblemonStyledButton(
                panelX + (panelWidth - 100) / 2, panelY + panelHeight - 30, 100, 18, class_5244.field_24334, button -> {
                    if (field_22787 != null) {
                        field_22787.method_1507(parent);
                    }
                }));

        // Needed here because the value and toggle buttons were created with empty text, and the
        // timeout controls still need their enabled state set.
        updateButtonLabels();
    }

    /**
     * Converts the stored multiplier to whole tenths with Math.round, so 0.75 becomes 8 and is
     * shown as 80%.
     */
    private int getXpTenths() {
        return (int) Math.round(ServerConfig.get().getCloneBattleXpMultiplier() * 10.0D);
    }

    /**
     * Clamps to 0..10 tenths, a multiplier of 0.0 to 1.0. A stored 1.5 reads as 15, so a minus
     * click gives 14, which clamps to 10 and stores 1.0; at 10, a plus click stays at 10.
     */
    private void setXpTenths(int value) {
        int clamped = Math.max(0, Math.min(10, value));
        ServerConfig.get().setCloneBattleXpMultiplier(clamped / 10.0D);
        saveConfig();
    }

    private int getTimeoutSeconds() {
        return ServerConfig.get().getStuckBattleTimeoutSeconds();
    }

    /**
     * Clamps to 10..3600 seconds: from 12, a minus click gives 7, and 10 is stored.
     */
    private void setTimeoutSeconds(int value) {
        int clamped = Math.max(10, Math.min(3600, value));
        ServerConfig.get().setStuckBattleTimeoutSeconds(clamped);
        saveConfig();
    }

    /**
     * Rebuilds every label from ServerConfig, because the button handlers only change the config
     * and never touch the text themselves.
     */
    private void updateButtonLabels() {
        int xpPercent = getXpTenths() * 10;
        xpValueButton.method_25355(class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.clone_battle_xp_multiplier")
                .method_27693(" ")
                .method_10852(class_2561.method_43470(xpPercent + "%").method_54663(TEXT_VALUE)));

        boolean timeoutEnabled = ServerConfig.get().isStuckBattleTimeoutEnabled();
        timeoutToggleButton.method_25355(class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.forfeit_timeout")
                .method_27693(" ")
                .method_10852(class_2561.method_43471(timeoutEnabled
                        ? "gui.cobblemon-secret-base-trainer.dialogue_editor.on"
                        : "gui.cobblemon-secret-base-trainer.dialogue_editor.off")
                        .method_54663(timeoutEnabled ? TEXT_ON : TEXT_OFF)));
        timeoutValueButton.method_25355(class_2561.method_43470(getTimeoutSeconds() + "s").method_54663(TEXT_VALUE));
        // While the timeout is off, the minus, value and plus buttons become inactive, so they
        // ignore clicks and draw in the disabled style.
        timeoutMinusButton.field_22763 = timeoutEnabled;
        timeoutValueButton.field_22763 = timeoutEnabled;
        timeoutPlusButton.field_22763 = timeoutEnabled;

        adminEditToggleButton.method_25355(class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.admins_edit_other_clones")
                .method_27693(" ")
                .method_10852(class_2561.method_43471(ServerConfig.get().canAdminsEditOtherClones()
                        ? "gui.cobblemon-secret-base-trainer.dialogue_editor.on"
                        : "gui.cobblemon-secret-base-trainer.dialogue_editor.off")
                        .method_54663(ServerConfig.get().canAdminsEditOtherClones() ? TEXT_ON : TEXT_OFF)));
    }

    /**
     * Writes the file when a config directory is known, then sends all four settings together when
     * method_1562 is non-null. Each step is skipped on its own null case, so without a connection
     * the change only reaches ServerConfig and the file.
     */
    private void saveConfig() {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir != null) {
            ServerConfig.save(configDir);
        }

        if (field_22787 != null && field_22787.method_1562() != null) {
            NetworkHelper.sendToServer(new UpdateServerConfigPacket(
                    ServerConfig.get().getCloneBattleXpMultiplier(),
                    ServerConfig.get().isStuckBattleTimeoutEnabled(),
                    ServerConfig.get().getStuckBattleTimeoutSeconds(),
                    ServerConfig.get().canAdminsEditOtherClones()
            ));
        }
    }

    /**
     * Covers the whole screen with translucent black, draws the panel layers back to front, and
     * calls super last so the widgets paint over the frame.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, color(0, 0, 0, 180));
        drawPanel(graphics);
        drawHeader(graphics);
        drawContentFrame(graphics);
        drawFooter(graphics);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPanel(class_332 graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;
        int height = panelHeight;

        // A one-pixel translucent outline just outside the panel, then the body. Light top and
        // left edges, shadowed bottom and right edges and an inner highlight line give a raised
        // look.
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, color(0, 0, 0, 100));
        graphics.method_25294(x, y, x + width, y + height, PANEL_BG);

        graphics.method_25294(x, y, x + width, y + 2, BORDER_COLOR);
        graphics.method_25294(x, y + height - 2, x + width, y + height, BORDER_SHADOW);
        graphics.method_25294(x, y, x + 2, y + height, BORDER_COLOR);
        graphics.method_25294(x + width - 2, y, x + width, y + height, BORDER_SHADOW);

        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 3, BORDER_HIGHLIGHT);
        graphics.method_25294(x + 2, y + 2, x + 3, y + height - 2, BORDER_HIGHLIGHT);
    }

    private void drawHeader(class_332 graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;

        // The header band runs from y+2 to y+34, with a darker strip in its bottom 4 pixels and a
        // border rule just below it.
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 34, HEADER_BG);
        graphics.method_25294(x + 2, y + 30, x + width - 2, y + 34, color(48, 35, 23, 255));
        graphics.method_25294(x + 10, y + 34, x + width - 10, y + 35, BORDER_COLOR);

        graphics.method_51439(field_22793, field_22785, x + 16, y + 9, TEXT_PRIMARY, true);

        class_2561 subtitle = class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.subtitle");
        class_2561 serverSide = class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.server_side");
        graphics.method_51439(field_22793, subtitle, x + 16, y + 21, TEXT_SECONDARY, false);
        // The server-side tag is right-aligned by subtracting its measured text width from a
        // 16-pixel right inset.
        graphics.method_51439(field_22793, serverSide, x + width - 16 - field_22793.method_27525(serverSide), y + 13, ACCENT_GOLD, false);
    }

    private void drawContentFrame(class_332 graphics) {
        // The frame starts 44 pixels below the panel top and stops 46 pixels above its bottom,
        // which leaves room for the footer.
        int x = panelX + 10;
        int y = panelY + 44;
        int width = panelWidth - 20;
        int height = panelHeight - 90;

        graphics.method_25294(x, y, x + width, y + height, CONTENT_BG);
        graphics.method_25294(x, y, x + width, y + 1, BORDER_COLOR);
        graphics.method_25294(x, y + height - 1, x + width, y + height, BORDER_SHADOW);
        graphics.method_25294(x, y, x + 1, y + height, BORDER_COLOR);
        graphics.method_25294(x + width - 1, y, x + width, y + height, BORDER_SHADOW);

        drawSectionTitle(graphics, class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.section.battle_rewards"), x + 8, y + 8);
        graphics.method_25294(x + 8, y + 18, x + width - 8, y + 19, color(152, 118, 78, 90));

        drawSectionTitle(graphics, class_2561.method_43471("gui.cobblemon-secret-base-trainer.server_config.section.admin_access"), x + 8, y + 94);
        graphics.method_25294(x + 8, y + 104, x + width - 8, y + 105, color(152, 118, 78, 90));

        // The section bands use offsets from the frame top, 26 to 82 and 112 to 138, that are tied
        // to the row positions set in method_25426.
        graphics.method_25294(x + 8, y + 26, x + width - 8, y + 82, SECTION_BG);
        graphics.method_25294(x + 8, y + 112, x + width - 8, y + 138, SECTION_BG);
    }

    private void drawSectionTitle(class_332 graphics, class_2561 label, int x, int y) {
        graphics.method_51439(field_22793, label, x, y, ACCENT_GREEN, false);
    }

    private void drawFooter(class_332 graphics) {
        int x = panelX;
        int y = panelY;
        int width = panelWidth;
        int height = panelHeight;
        // The footer starts 40 pixels above the panel bottom; its green accent is 100 pixels wide
        // and centred, matching the Done button's width and centre.
        int top = y + height - 40;
        graphics.method_25294(x + 2, top, x + width - 2, y + height - 2, color(34, 24, 17, 220));
        graphics.method_25294(x + 10, top, x + width - 10, top + 1, color(152, 118, 78, 120));
        graphics.method_25294(x + width / 2 - 50, top, x + width / 2 + 50, top + 1, color(130, 176, 102, 105));
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay is drawn in method_25394 instead.
    }

    /**
     * Returns to the parent screen, the same as the Done button.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean method_25421() {
        return false;
    }

    /**
     * A flat-drawn button used for every widget on this screen; it draws itself in its own style
     * and keeps the base button's click handling.
     */
    private static class CobblemonStyledButton extends class_4185 {
        private static final int BTN_BG = color(132, 98, 64, 255);
        private static final int BTN_HOVER = color(150, 112, 74, 255);
        private static final int BTN_DISABLED = color(78, 59, 40, 255);
        private static final int BTN_BORDER = color(186, 144, 96, 255);
        private static final int BTN_BORDER_HOVER = color(224, 178, 124, 255);
        private static final int BTN_SHADOW = color(0, 0, 0, 80);
        private static final int TEXT_ENABLED = color(245, 232, 206, 255);
        private static final int TEXT_DISABLED = color(166, 146, 124, 255);

        protected CobblemonStyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, field_40754);
        }

        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            // Hover counts only while the button is active, so an inactive button never shows the
            // hover background or border.
            boolean hovered = this.field_22763 && this.method_25367();
            int bg = !this.field_22763 ? BTN_DISABLED : (hovered ? BTN_HOVER : BTN_BG);
            int border = hovered ? BTN_BORDER_HOVER : BTN_BORDER;

            graphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + field_22758 + 1, method_46427() + field_22759 + 1, BTN_SHADOW);
            graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, bg);
            // The top sheen covers a third of the height, at least 2 pixels: 7 for a 22-pixel row
            // and 6 for the 18-pixel Done button. It is brighter when hovered.
            graphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + field_22758 - 1, method_46427() + Math.max(2, field_22759 / 3), color(255, 255, 255, hovered ? 24 : 16));

            graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + 1, border);
            graphics.method_25294(method_46426(), method_46427() + field_22759 - 1, method_46426() + field_22758, method_46427() + field_22759, color(72, 52, 34, 255));
            graphics.method_25294(method_46426(), method_46427(), method_46426() + 1, method_46427() + field_22759, border);
            graphics.method_25294(method_46426() + field_22758 - 1, method_46427(), method_46426() + field_22758, method_46427() + field_22759, color(72, 52, 34, 255));

            // Text is centred horizontally and placed vertically for an 8-pixel line: (22 - 8) / 2
            // = 7 pixels down.
            graphics.method_27534(
                    class_310.method_1551().field_1772,
                    method_25369(),
                    method_46426() + field_22758 / 2,
                    method_46427() + (field_22759 - 8) / 2,
                    this.field_22763 ? TEXT_ENABLED : TEXT_DISABLED
            );
        }
    }
}

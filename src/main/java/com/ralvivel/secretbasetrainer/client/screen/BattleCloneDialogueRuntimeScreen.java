/*
 * Shows a dialogue panel for one clone entity, driven by an OpenDialoguePacket. The line text is
 * revealed a few characters per update call, and then either a continue button or up to three
 * option buttons become usable. Clicking one sends a DialogueChoicePacket and locks input until
 * updateDialogue supplies the next packet. applyPacket recomputes the panel geometry, resets the
 * reveal state and rebuilds the buttons, while the drawing override takes panelY from an eased
 * slide and repositions the buttons only when that Y changes. A portrait is drawn with the clone's
 * skin, and option buttons can show a species model through a reflectively found
 * drawProfilePokemon method whose lookup result is shared statically by all instances.
 */
package com.ralvivel.secretbasetrainer.client.screen;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.ralvivel.secretbasetrainer.client.renderer.BattleCloneRenderer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.DialogueChoicePacket;
import com.ralvivel.secretbasetrainer.network.OpenDialoguePacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_591;

import org.joml.Quaternionf;

/**
 * The packet field is replaced on every updateDialogue, so each method reads the current step
 * through it instead of keeping its own copy of step data.
 */
@Environment(EnvType.CLIENT)
public class BattleCloneDialogueRuntimeScreen extends class_437 {

    // Dialogue reveal speed (characters per tick)
    private static final int CHARS_PER_TICK = 2;
    // Keep the clone dialogue box compact
    private static final int MAX_OPTIONS = 3;
    /**
     * Wrapped lines beyond this count are still computed but are not drawn, and the typewriter
     * cursor is clamped to the last drawn line.
     */
    private static final int MAX_TEXT_LINES = 4;
    /**
     * getAnimatedPanelY moves the panel from startPanelY to targetPanelY over this many
     * milliseconds, and progress stays at 1 once it has passed.
     */
    private static final long SLIDE_IN_DURATION_MS = 300L;
    /**
     * These portrait values give getContentX = panelX + 8 + 50 + 8, so the text column starts 66
     * pixels right of the panel's left edge.
     */
    private static final int PORTRAIT_SIZE = 50;
    private static final int PORTRAIT_PADDING = 8;
    private static final int PORTRAIT_TEXT_GAP = 8;
    private static final int PORTRAIT_TOP_OFFSET = 10;
    private static final float PORTRAIT_MODEL_Y_OFFSET = 10.0F;
    /**
     * A 20-pixel model box is placed 3 pixels left of each option's centered label.
     */
    private static final int OPTION_MODEL_SIZE = 20;
    private static final int OPTION_MODEL_GAP = 3;
    private static final float OPTION_MODEL_SCALE = 2.4F;
    /**
     * Used until resolvePortraitTexture finds the clone entity and its BattleCloneRenderer, and
     * kept if the renderer is of another type.
     */
    private static final net.minecraft.class_2960 DEFAULT_PORTRAIT_TEXTURE =
        net.minecraft.class_2960.method_60656("textures/entity/player/wide/steve.png");
    /**
     * Static, so one successful lookup serves every screen instance; it stays null until
     * ensureProfilePokemonMethod finds a match.
     */
    private static Method drawProfilePokemonMethod = null;
    /**
     * Once set, the lookup is never retried while the class stays loaded, and option models are
     * simply not drawn.
     */
    private static boolean profileRendererLookupFailed = false;

    private OpenDialoguePacket packet;

    /**
     * optionButtons and optionPokemonSpeciesIds are filled together and line up by index; a null
     * species entry means that option gets no model.
     */
    private final List<class_4185> optionButtons = new ArrayList<>();
    private final List<net.minecraft.class_2960> optionPokemonSpeciesIds = new ArrayList<>();
    /**
     * One state per option index, created on first draw and reused on later frames, then dropped
     * when the widgets are rebuilt.
     */
    private final Map<Integer, FloatingState> optionPokemonStates = new HashMap<>();

    /**
     * Non-null only for a step without options; relayoutButtons uses it to choose between the
     * single-button and stacked-options layouts.
     */
    private class_4185 continueButton;

    private net.minecraft.class_2960 portraitTexture = DEFAULT_PORTRAIT_TEXTURE;
    /**
     * Stays false while the entity cannot be found, so each draw tries again.
     */
    private boolean portraitResolved;
    private class_591<?> portraitModel;

    /**
     * Set by submitChoice and cleared only by applyPacket. While it is true, clicks are swallowed
     * and every button is hidden.
     */
    private boolean awaitingServerResponse;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int targetPanelY;
    private int startPanelY;
    private long panelSlideStartMs;
    private int visibleChars;
    private int cursorBlinkTicks;
    /**
     * The reveal cache is rebuilt only when visibleChars changes, so text is not re-wrapped on
     * every frame.
     */
    private String cachedPartialText = "";
    private List<class_5481> cachedWrapped = List.of();
    private class_2561 cachedHeader;
    /**
     * Integer.MIN_VALUE means no layout has been done for the current packet yet, which forces a
     * relayout on the next draw.
     */
    private int lastRelayoutY = Integer.MIN_VALUE;

    /**
     * Only the title is set here. The geometry stays zero until the init override calls
     * applyPacket, which is when the screen size is known.
     */
    public BattleCloneDialogueRuntimeScreen(OpenDialoguePacket packet) {
        super(class_2561.method_43470(packet.cloneName()));
        this.packet = packet;
    }

    @Override
    protected void method_25426() {
        // A fresh portrait model is built on each run, and portraitResolved is reset so the
        // texture is looked up again. The held packet is then applied with animateFromBottom true,
        // so the panel slides in from below the bottom edge.
        super.method_25426();
        portraitModel = new class_591<>(net.minecraft.class_310.method_1551().method_31974().method_32072(class_5602.field_27577), false);
        portraitModel.field_3448 = false;
        portraitResolved = false;
        resolvePortraitTexture();
        applyPacket(packet, true);
    }

    /**
     * The guard and the flag set before sending stop a second click from sending a duplicate
     * choice. An index of -1 stands for the continue button, and the step index tells the server
     * which step is being answered.
     */
    private void submitChoice(int optionIndex) {
        if (awaitingServerResponse) return;
        awaitingServerResponse = true;
        updateButtonVisibility();
        NetworkHelper.sendToServer(
            new DialogueChoicePacket(packet.entityId(), packet.stepIndex(), optionIndex));
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Each call reveals up to two more characters. A 7-character line shows 2, 4, 6 and then 7
        // characters over four calls. The cache and the buttons are touched only while characters
        // remain.
        if (visibleChars < packet.lineText().length()) {
            visibleChars = Math.min(packet.lineText().length(), visibleChars + CHARS_PER_TICK);
            updateButtonVisibility();
            updateRenderedTextCache();
        }

        // This counts up on every call, revealed or not, and the cursor blink reads it.
        cursorBlinkTicks++;
    }

    private void revealAllText() {
        visibleChars = packet.lineText().length();
        updateButtonVisibility();
        updateRenderedTextCache();
    }

    private boolean isTextFullyRevealed() {
        return visibleChars >= packet.lineText().length();
    }

    /**
     * Buttons are shown and enabled only when the text is fully revealed and no choice is pending.
     * It is called after any change to either condition, and both flags always get the same value.
     */
    private void updateButtonVisibility() {
        boolean visible = isTextFullyRevealed() && !awaitingServerResponse;
        if (continueButton != null) {
            continueButton.field_22764 = visible;
            continueButton.field_22763 = visible;
        }
        for (class_4185 btn : optionButtons) {
            btn.field_22764 = visible;
            btn.field_22763 = visible;
        }
    }

    private void relayoutButtons() {
        int buttonX = panelX + 10;
        int buttonWidth = panelWidth - 20;
        int buttonY = panelY + panelHeight - 20;

        if (continueButton != null) {
            continueButton.method_48229(buttonX, buttonY);
            continueButton.method_25358(buttonWidth);
            // Continue and options never exist together, so the option loop is skipped.
            return;
        }

        // Stack options upward from the bottom edge
        int numOpts = optionButtons.size();
        for (int i = 0; i < numOpts; i++) {
            // With three options and bottom Y B, option 0 sits at B-36, option 1 at B-18 and
            // option 2 at B, so the last option always rests on the bottom row.
            int optY = buttonY - ((numOpts - 1 - i) * 18);
            class_4185 btn = optionButtons.get(i);
            btn.method_48229(buttonX, optY);
            btn.method_25358(buttonWidth);
        }
    }

    private void updateRenderedTextCache() {
        // The substring end is clamped to the text length, so a visibleChars value beyond the line
        // never throws. The result is wrapped to getTextWrapWidth.
        cachedPartialText = packet.lineText().substring(0, Math.min(visibleChars, packet.lineText().length()));
        cachedWrapped = field_22793.method_1728(class_2561.method_43470(cachedPartialText), getTextWrapWidth());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While a choice is pending, clicks are consumed. During the reveal, the first click shows
        // all the text and is also consumed, so it cannot land on a button that is only just
        // becoming visible.
        if (awaitingServerResponse) return true;
        if (!isTextFullyRevealed()) {
            revealAllText();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private int getAnimatedPanelY() {
        long elapsed = class_156.method_658() - panelSlideStartMs;
        float progress = Math.min(1.0F, elapsed / (float) SLIDE_IN_DURATION_MS);
        // This is a cubic ease-out, 1 - (1 - p)^3. At 150 ms, p = 0.5 and the eased value is
        // 0.875, so the panel has covered 87.5% of the distance. The result is rounded to a whole
        // pixel.
        progress = 1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress);
        return Math.round(startPanelY + (targetPanelY - startPanelY) * progress);
    }

    private int getContentX() {
        return panelX + PORTRAIT_PADDING + PORTRAIT_SIZE + PORTRAIT_TEXT_GAP;
    }

    private int getTextWrapWidth() {
        // The width is the panel width less the 66-pixel text offset and a 10-pixel right margin,
        // but never below 80. A 300-wide panel wraps at 224.
        return Math.max(80, panelWidth - (getContentX() - panelX) - 10);
    }

    private void resolvePortraitTexture() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // Returning without setting portraitResolved lets the drawing override try again once a
        // world exists.
        if (client.field_1687 == null) return;

        net.minecraft.class_1297 entity = client.field_1687.method_8469(packet.entityId());
        if (entity instanceof BattleCloneEntity cloneEntity) {
            // Use the clone's renderer to get the skin texture
            net.minecraft.class_897<? super BattleCloneEntity> renderer =
                client.method_1561().method_3953(cloneEntity);
            if (renderer instanceof BattleCloneRenderer battleCloneRenderer) {
                portraitTexture = battleCloneRenderer.method_3931(cloneEntity);
            }
            // The texture is marked resolved even when the renderer is not a BattleCloneRenderer,
            // so the default skin is then kept for good.
            portraitResolved = true;
        }
    }

    /**
     * Lets callers match an incoming packet to the screen that is already open for the same
     * entity.
     */
    public boolean isForEntity(int entityId) {
        return packet.entityId() == entityId;
    }

    public void updateDialogue(OpenDialoguePacket packet) {
        // Passing false makes the new panel start from wherever the current one is, instead of
        // sliding up from below the screen again.
        applyPacket(packet, false);
    }

    private void applyPacket(OpenDialoguePacket packet, boolean animateFromBottom) {
        this.packet = packet;
        this.awaitingServerResponse = false;

        // This is read before panelHeight and targetPanelY are overwritten, so it reflects the
        // panel's position for the previous packet.
        int animatedPanelY = getCurrentPanelY();
        // A null option list counts as zero options, and extra options are capped at three.
        int optionCount = Math.min(packet.optionTexts() == null ? 0 : packet.optionTexts().size(), MAX_OPTIONS);
        // The width is 300 when the screen is at least 324 wide, otherwise the screen width less
        // 24, but never under 240. A 280-wide screen gives 256.
        panelWidth = Math.max(240, Math.min(this.field_22789 - 24, 300));
        // Dialogue text fits in the upper portion, buttons are compact at the bottom edge
        int dialogueAreaHeight = 72;
        // With no options there is one 18-pixel row, for a height of 90; three options give 72 +
        // 54 = 126.
        int buttonAreaHeight = optionCount == 0 ? 18 : optionCount * 18;
        panelHeight = dialogueAreaHeight + buttonAreaHeight;
        panelX = (this.field_22789 - panelWidth) / 2;
        // The target leaves a 12-pixel gap below the panel. The bottom-up start is 8 pixels past
        // the screen's bottom edge.
        targetPanelY = this.field_22790 - panelHeight - 12;
        startPanelY = animateFromBottom ? this.field_22790 + 8 : animatedPanelY;
        panelSlideStartMs = class_156.method_658();
        panelY = startPanelY;

        visibleChars = 0;
        cursorBlinkTicks = 0;
        lastRelayoutY = Integer.MIN_VALUE;

        // Header
        cachedHeader = class_2561.method_43469("gui.cobblemon-secret-base-trainer.dialogue.header",
            packet.cloneName(), packet.stepIndex() + 1, packet.totalSteps());

        // Widgets are rebuilt after the geometry is set so that they use the new panel position.
        // Visibility is applied right away, which hides them while visibleChars is 0.
        rebuildDialogueWidgets();
        updateButtonVisibility();
        updateRenderedTextCache();
    }

    private int getCurrentPanelY() {
        // A panelHeight of zero or less means no packet has been applied yet, so the start
        // position below the screen is used.
        if (panelHeight <= 0) return this.field_22790 + 8;
        return lastRelayoutY != Integer.MIN_VALUE ? lastRelayoutY : getAnimatedPanelY();
    }

    private void rebuildDialogueWidgets() {
        // The screen's own lists are cleared and continueButton is nulled, so no button from the
        // previous step can linger or send an old index.
        method_37067();
        optionButtons.clear();
        optionPokemonSpeciesIds.clear();
        optionPokemonStates.clear();
        continueButton = null;

        List<String> options = packet.optionTexts();
        List<String> optionSpeciesIds = packet.optionPokemonSpeciesIds();
        // The lookup runs here as well, so its cached result is ready before the first draw.
        ensureProfilePokemonMethod();
        int buttonX = panelX + 10;
        int buttonWidth = panelWidth - 20;
        int buttonY = panelY + panelHeight - 20;

        if (options == null || options.isEmpty()) {
            continueButton = method_37063(new CobblemonStyledButton(buttonX, buttonY, buttonWidth, 16,
                class_2561.method_43471("gui.cobblemon-secret-base-trainer.dialogue.continue"),
                b -> submitChoice(-1)));
            return;
        }

        int numOpts = Math.min(options.size(), MAX_OPTIONS);
        for (int i = 0; i < numOpts; i++) {
            int optY = buttonY - ((numOpts - 1 - i) * 18);
            final int optionIndex = i;
            // A missing or short species list yields an empty string, which resolves to null. This
            // keeps optionPokemonSpeciesIds aligned with optionButtons.
            String optionSpeciesId = optionSpeciesIds != null && i < optionSpeciesIds.size()
                ? optionSpeciesIds.get(i)
                : "";
            optionPokemonSpeciesIds.add(resolveOptionPokemonSpeciesId(optionSpeciesId));
            class_4185 btn = method_37063(new CobblemonStyledButton(buttonX, optY, buttonWidth, 16,
                class_2561.method_43470(options.get(i)),
                b -> submitChoice(optionIndex)));
            optionButtons.add(btn);
        }
    }

    private void renderClonePortrait(net.minecraft.class_332 graphics) {
        int portraitX = panelX + PORTRAIT_PADDING;
        int portraitY = panelY + PORTRAIT_TOP_OFFSET;

        // Border
        graphics.method_25294(portraitX - 1, portraitY - 1, portraitX + PORTRAIT_SIZE + 1, portraitY + PORTRAIT_SIZE + 1, 0xFF32466E);
        graphics.method_25294(portraitX, portraitY, portraitX + PORTRAIT_SIZE, portraitY + PORTRAIT_SIZE, 0xCC0C1424);

        renderClonePortraitModel(graphics, portraitX + 1, portraitY + 1, PORTRAIT_SIZE - 2);
    }

    private void renderClonePortraitModel(net.minecraft.class_332 graphics, int x, int y, int size) {
        if (portraitModel == null) {
            return;
        }

        float yaw = 27.0F;
        float pitch = -8.0F;

        // The model origin sits at the box's horizontal centre, 2 + 10 pixels below its bottom
        // edge.
        graphics.method_44379(x, y, x + size, y + size);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x + (size / 2.0F), y + size + 2.0F + PORTRAIT_MODEL_Y_OFFSET, 120.0F);

        // For the 48-pixel area this gives a scale of about 30.97.
        float scale = size / 1.55F;
        graphics.method_51448().method_22905(scale, scale, scale);
        graphics.method_51448().method_46416(0.0F, -0.0625F, 0.0F);

        org.joml.Quaternionf bodyRotation = net.minecraft.class_7833.field_40714.rotationDegrees(pitch);
        graphics.method_51448().method_49278(bodyRotation, 0.0F, 0.0F, 0.0F);
        org.joml.Quaternionf yawRotation = net.minecraft.class_7833.field_40716.rotationDegrees(yaw);
        graphics.method_51448().method_22907(yawRotation);

        graphics.method_51452();
        net.minecraft.class_308.method_56819(net.minecraft.class_7833.field_40714.rotationDegrees(pitch));

        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(1.0F, 1.0F, -1.0F);
        graphics.method_51448().method_46416(0.0F, -1.15F, 0.0F);

        // These fields and the part angles are set on every draw, so the pose does not depend on
        // any earlier values on the model.
        portraitModel.field_3400 = false;
        portraitModel.field_3449 = false;
        portraitModel.field_3447 = 0.0F;
        portraitModel.field_3396 = 0.0F;
        portraitModel.field_3399 = class_572.class_573.field_3409;
        portraitModel.field_3395 = class_572.class_573.field_3409;

        portraitModel.field_3398.field_3665 = true;
        portraitModel.field_3394.field_3665 = true;
        portraitModel.field_3391.field_3665 = true;
        portraitModel.field_3483.field_3665 = true;
        portraitModel.field_3401.field_3665 = true;
        portraitModel.field_27433.field_3665 = true;
        portraitModel.field_3486.field_3665 = true;
        portraitModel.field_3484.field_3665 = true;
        portraitModel.field_3392.field_3665 = true;
        portraitModel.field_3397.field_3665 = true;
        portraitModel.field_3479.field_3665 = true;
        portraitModel.field_3482.field_3665 = true;

        portraitModel.field_3398.field_3654 = 0.0F;
        portraitModel.field_3398.field_3675 = 0.0F;
        portraitModel.field_3398.field_3674 = 0.0F;
        portraitModel.field_3391.field_3654 = 0.0F;
        portraitModel.field_3391.field_3675 = 0.0F;
        portraitModel.field_3391.field_3674 = 0.0F;
        portraitModel.field_3401.field_3654 = 0.0F;
        portraitModel.field_3401.field_3675 = 0.0F;
        portraitModel.field_3401.field_3674 = 0.0F;
        portraitModel.field_27433.field_3654 = 0.0F;
        portraitModel.field_27433.field_3675 = 0.0F;
        portraitModel.field_27433.field_3674 = 0.0F;
        portraitModel.field_3392.field_3654 = 0.0F;
        portraitModel.field_3392.field_3675 = 0.0F;
        portraitModel.field_3392.field_3674 = 0.0F;
        portraitModel.field_3397.field_3654 = 0.0F;
        portraitModel.field_3397.field_3675 = 0.0F;
        portraitModel.field_3397.field_3674 = 0.0F;

        net.minecraft.class_1921 renderType = portraitModel.method_23500(portraitTexture);
        // Each part in the second group copies from its counterpart only after the counterparts
        // have been zeroed, so this order must stay after the angle resets.
        portraitModel.field_3394.method_17138(portraitModel.field_3398);
        portraitModel.field_3483.method_17138(portraitModel.field_3391);
        portraitModel.field_3486.method_17138(portraitModel.field_3401);
        portraitModel.field_3484.method_17138(portraitModel.field_27433);
        portraitModel.field_3479.method_17138(portraitModel.field_3392);
        portraitModel.field_3482.method_17138(portraitModel.field_3397);
        portraitModel.method_60879(graphics.method_51448(), graphics.method_51450().getBuffer(renderType),
            15728880, net.minecraft.class_4608.field_21444);

        graphics.method_51448().method_22909();
        graphics.method_51452();
        net.minecraft.class_308.method_24211();
        graphics.method_51448().method_22909();
        graphics.method_44380();
    }

    // Looks up PokemonGuiUtils.drawProfilePokemon reflectively; its parameter count varies.
    private static void ensureProfilePokemonMethod() {
        // Either outcome is cached, so the reflective scan runs at most once per class load.
        if (drawProfilePokemonMethod != null || profileRendererLookupFailed) {
            return;
        }

        try {
            Class<?> guiUtilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
            for (Method method : guiUtilsClass.getDeclaredMethods()) {
                if (!"drawProfilePokemon".equals(method.getName())) {
                    continue;
                }

                Class<?>[] params = method.getParameterTypes();
                // The first declared method with this name whose first parameter is a class_2960
                // is taken. getDeclaredMethods has no defined order, so if several overloads
                // match, which one is picked is not fixed.
                if (params.length > 0 && params[0] == net.minecraft.class_2960.class) {
                    drawProfilePokemonMethod = method;
                    drawProfilePokemonMethod.setAccessible(true);
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        if (drawProfilePokemonMethod == null) {
            profileRendererLookupFailed = true;
        }
    }

    private net.minecraft.class_2960 resolveOptionPokemonSpeciesId(String speciesIdentifier) {
        // Null or blank identifiers map to null, so that option simply shows no model.
        if (speciesIdentifier == null || speciesIdentifier.isBlank()) {
            return null;
        }

        try {
            // The identifier is trimmed and lower-cased before parsing, so " Foo:Bar " is parsed
            // as "foo:bar". Any RuntimeException from the parse also yields null.
            return net.minecraft.class_2960.method_60654(speciesIdentifier.trim().toLowerCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private void renderOptionPokemonModels(net.minecraft.class_332 graphics, float delta) {
        // Models appear only after the full reveal, when the buttons themselves become visible.
        if (!isTextFullyRevealed()) {
            return;
        }

        if (optionButtons.isEmpty()) {
            return;
        }

        ensureProfilePokemonMethod();
        if (drawProfilePokemonMethod == null) {
            return;
        }

        for (int i = 0; i < optionButtons.size(); i++) {
            net.minecraft.class_2960 speciesId = i < optionPokemonSpeciesIds.size() ? optionPokemonSpeciesIds.get(i) : null;
            if (speciesId == null) {
                continue;
            }

            class_4185 optionButton = optionButtons.get(i);
            // This skips buttons whose flag updateButtonVisibility has cleared, so no model floats
            // over a hidden button.
            if (!optionButton.field_22764) {
                continue;
            }

            String optionText = optionButton.method_25369().getString();
            int textWidth = field_22793.method_1727(optionText);
            int textStartX = optionButton.method_46426() + (optionButton.method_25368() / 2) - (textWidth / 2);
            // The model sits 23 pixels left of the centered label, but no further left than 4
            // pixels inside the button. For a button at x 100, width 260 and a 60-pixel label, the
            // label starts at 200 and the model at 177.
            int modelX = Math.max(optionButton.method_46426() + 4, textStartX - OPTION_MODEL_SIZE - OPTION_MODEL_GAP);
            int modelY = optionButton.method_46427() + (optionButton.method_25364() - OPTION_MODEL_SIZE) / 2;

            renderOptionPokemonModel(graphics, speciesId, i, modelX, modelY, delta);
        }
    }

    private void renderOptionPokemonModel(net.minecraft.class_332 graphics, net.minecraft.class_2960 speciesId,
                                          int optionIndex, int x, int y, float delta) {
        FloatingState state = optionPokemonStates.computeIfAbsent(optionIndex, ignored -> new FloatingState());
        // Aspects are cleared on every call, so the model is always drawn without any.
        state.setCurrentAspects(Set.of());

        graphics.method_44379(x, y, x + OPTION_MODEL_SIZE, y + OPTION_MODEL_SIZE);
        net.minecraft.class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_22904(x + (OPTION_MODEL_SIZE / 2.0), y + 1.0, 0.0);
        matrices.method_22905(OPTION_MODEL_SCALE, OPTION_MODEL_SCALE, 1.0F);

        Quaternionf rotation = new Quaternionf();
        // A fixed tilt of 13 degrees about X and 35 degrees about Y.
        rotation.rotationXYZ((float) Math.toRadians(13.0), (float) Math.toRadians(35.0), 0.0F);

        try {
            int paramCount = drawProfilePokemonMethod.getParameterCount();
            Object[] args = buildProfileRenderArgs(paramCount, speciesId, matrices, rotation, state, delta);
            // Invocation failures are caught, so the closing calls after this block still run and
            // the button label stays readable.
            drawProfilePokemonMethod.invoke(null, args);
        } catch (Exception ignored) {
            // Button remains readable even when model rendering is unavailable.
        }

        matrices.method_22909();
        graphics.method_44380();
    }

    private Object[] buildProfileRenderArgs(int paramCount, net.minecraft.class_2960 speciesId,
                                            net.minecraft.class_4587 matrices, Quaternionf rotation,
                                            FloatingState state, float delta) {
        List<Object> args = new ArrayList<>();
        // The first six arguments are always supplied in this order and must match the leading
        // parameters of the found method.
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(delta);

        // Optional trailing parameters, filled in only when the found signature has them
        if (paramCount > 6) {
            args.add(3.8F);
        }
        if (paramCount > 7) {
            args.add(true);
        }
        if (paramCount > 8) {
            args.add(false);
        }
        if (paramCount > 9) {
            args.add(false);
        }
        if (paramCount > 10) {
            args.add(1.0F);
        }
        if (paramCount > 11) {
            args.add(1.0F);
        }
        if (paramCount > 12) {
            args.add(1.0F);
        }
        if (paramCount > 13) {
            args.add(1.0F);
        }
        if (paramCount > 14) {
            args.add(0.0F);
        }
        if (paramCount > 15) {
            args.add(0.0F);
        }

        return args.toArray();
    }

    @Override
    public void method_25394(net.minecraft.class_332 graphics, int mouseX, int mouseY, float delta) {
        // Once the slide finishes, panelY stops changing and the buttons are no longer
        // repositioned each frame.
        panelY = getAnimatedPanelY();
        if (panelY != lastRelayoutY) {
            relayoutButtons();
            lastRelayoutY = panelY;
        }

        // Retries until the clone entity can be found in the world.
        if (!portraitResolved) {
            resolvePortraitTexture();
        }

        // A filled background, four one-pixel edges and a faint divider 20 pixels below the top
        // are drawn.
        graphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEC101828);
        graphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF32466E);
        graphics.method_25294(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        graphics.method_25294(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF32466E);
        graphics.method_25294(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF32466E);
        graphics.method_25294(panelX + 1, panelY + 20, panelX + panelWidth - 1, panelY + 21, 0x4432466E);

        renderClonePortrait(graphics);

        // Text content
        int contentX = getContentX();
        int textY = panelY + 8;
        graphics.method_51439(field_22793, cachedHeader, contentX, textY, 0xFFFFFFFF, true);

        // The header is drawn 8 pixels from the top, and the body lines start 20 pixels below it,
        // spaced 10 pixels apart and capped at MAX_TEXT_LINES.
        int lineY = textY + 20;
        for (int i = 0; i < Math.min(cachedWrapped.size(), MAX_TEXT_LINES); i++) {
            graphics.method_51430(field_22793, cachedWrapped.get(i), contentX, lineY + i * 10, 0xFFE6EEF8, false);
        }

        // Typewriter cursor
        if (!isTextFullyRevealed() && (cursorBlinkTicks / 6) % 2 == 0) {
            // This is the index of the last drawn line, clamped to at least 0, so the cursor
            // follows the end of the text without passing the fourth line.
            int cursorVisibleLines = Math.max(0, Math.min(MAX_TEXT_LINES, cachedWrapped.size()) - 1);
            int cursorX = contentX + 2;
            if (!cachedWrapped.isEmpty()) {
                cursorX += field_22793.method_30880(cachedWrapped.get(cursorVisibleLines));
            }
            int cursorY = lineY + cursorVisibleLines * 10;
            graphics.method_51433(field_22793, "_", cursorX, cursorY, 0xFF8FB5F5, false);
        }

        // The superclass draws the widgets first, so the option models are drawn on top of their
        // buttons.
        super.method_25394(graphics, mouseX, mouseY, delta);
        renderOptionPokemonModels(graphics, delta);
    }

    @Override
    public void method_25420(net.minecraft.class_332 graphics, int mouseX, int mouseY, float delta) {
        // skip super's default black background
    }

    @Override
    public boolean method_25421() { return false; }
}

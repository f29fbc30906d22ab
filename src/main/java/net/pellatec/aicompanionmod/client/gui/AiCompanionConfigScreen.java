/*
 * Settings screen that copies the companion's config values and the spectator overlay's renderer
 * settings into local fields when it is laid out, lets its buttons and sliders edit only those
 * copies, and writes them back through onDone, which both the Done button and Escape reach. Config
 * values are saved and reloaded only when one differs from the snapshot taken in init, while the
 * overlay values are pushed to SpectatorCharacterRenderer on every close. The companion mode field
 * drives updateOverlaySectionEnabledState, which makes the overlay widgets usable only in
 * spectator mode. Two nested slider classes map a 0..1 slider position onto whole-number ranges
 * and report each change back into the screen's fields.
 */
package net.pellatec.aicompanionmod.client.gui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.SpectatorCharacterRenderer;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class AiCompanionConfigScreen extends Screen {
    private static final URI GUIDE_URI = URI.create("https://modguide.example/guides/getting-started");

    private final Screen parent;

    /**
     * Working copies that the widgets edit; nothing reaches ModConfig until onDone runs.
     */
    private boolean enableVoiceInput;
    private boolean enableTTS;
    private boolean enableVision;
    private int responseCooldown; // seconds
    private String companionMode; // "SPECTATOR" or "IN GAME" (uppercase for config)

    // Track initial values to know what changed
    private boolean initialVoiceEnabled;
    private boolean initialTTSEnabled;
    private boolean initialVisionEnabled;
    private int initialResponseCooldown;
    private String initialCompanionMode;

    // Spectator overlay controls (client-side)
    private boolean overlayEnabled = true;
    /**
     * These defaults are overwritten in init by the renderer's current values, so they only hold
     * before the screen is first laid out.
     */
    private int overlayXSize = 50;
    private int overlayYSize = 100;
    private int overlayXOffset = 10;
    private int overlayYOffset = 0;

    // References for enabled/disabled state
    private final List<AbstractWidget> overlayWidgets = new ArrayList<>();
    /**
     * Kept apart from the sliders because its tooltip is rebuilt directly rather than restored
     * from a stored field.
     */
    private Button overlayToggleButton;

    public AiCompanionConfigScreen(Screen parent) {
        super(Component.literal("AI Companion Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init reloads every working value from ModConfig and the renderer, so any edit not yet
        // saved is discarded whenever init runs again.
        super.init();

        // Load current settings
        enableTTS = ModConfig.getTTSEnabled();
        enableVoiceInput = ModConfig.getSTTEnabled();
        enableVision = ModConfig.getImageAnalysisEnabled();
        // The field keeps the raw config value even when it is outside the slider's 0..120 range;
        // for example 300 shows the slider at 120s, but responseCooldown stays 300 until the
        // slider is moved.
        responseCooldown = ModConfig.getForceResponseCooldown();
        // Stored as the toggle writes it ("IN GAME" for in_game), so the toggle text and the equals
        // check in onDone compare against the same text as the saved value.
        companionMode = ModConfig.getCompanionMode().toUpperCase().replace('_', ' ');

        // Remember initial values
        initialVoiceEnabled = enableVoiceInput;
        initialTTSEnabled = enableTTS;
        initialVisionEnabled = enableVision;
        initialResponseCooldown = responseCooldown;
        initialCompanionMode = companionMode;

        // Seed overlay controls from the client-side renderer settings
        overlayEnabled = SpectatorCharacterRenderer.render;
        overlayXSize = SpectatorCharacterRenderer.TEX_WIDTH;
        overlayYSize = SpectatorCharacterRenderer.TEX_HEIGHT;
        overlayXOffset = SpectatorCharacterRenderer.X_OFFSET;
        overlayYOffset = SpectatorCharacterRenderer.Y_OFFSET;

        int centerX = this.width / 2;
        int topY = 40;
        int rowH = 24;
        int gapY = 4;
        int colW = 150;
        int gapX = 10;

        // Both columns are 150 wide with a 10 px gap around the centre; for a width of 400,
        // centerX is 200, leftX is 45 and rightX is 205, so the columns span 45..195 and 205..355.
        int leftX = centerX - (colW + gapX / 2);
        int rightX = centerX + (gapX / 2);

        // Column 1 (left): TTS, Vision, Companion Mode
        Button ttsBtn = Button.builder(toggleText("TTS", enableTTS), (b) -> {
                enableTTS = !enableTTS;
                b.setMessage(toggleText("TTS", enableTTS));
            })
            .bounds(leftX, topY, colW, 20).build();
        addRenderableWidget(ttsBtn);

        // Column 2 (right): Voice Input, Response Cooldown
        Button voiceBtn = Button.builder(toggleText("Voice Input", enableVoiceInput), (b) -> {
                enableVoiceInput = !enableVoiceInput;
                b.setMessage(toggleText("Voice Input", enableVoiceInput));
            })
            .bounds(rightX, topY, colW, 20).build();
        addRenderableWidget(voiceBtn);

        // With topY 40, the second row starts at 40 + 24 + 4 = 68.
        int y2 = topY + rowH + gapY;
        Button visionBtn = Button.builder(toggleText("Enable Vision", enableVision), (b) -> {
                enableVision = !enableVision;
                b.setMessage(toggleText("Enable Vision", enableVision));
            })
            .bounds(leftX, y2, colW, 20).build();
        addRenderableWidget(visionBtn);

        // Forced response cooldown slider
        addRenderableWidget(new CooldownSlider(rightX, y2, colW, 20, responseCooldown));

        // gapY is added only once here, so the third row starts at 40 + 48 + 4 = 92, 24 below the
        // second row rather than 28.
        int y3 = topY + 2 * rowH + gapY;

        // Companion Mode toggle button (Spectator / In Game)
        Button companionModeBtn = Button.builder(companionModeText("Companion Mode", companionMode), (b) -> {
                // Any value other than spectator, including an unexpected mode read from config,
                // flips to SPECTATOR on the first click.
                if (companionMode.equalsIgnoreCase("SPECTATOR")) {
                    companionMode = "IN GAME";
                } else {
                    companionMode = "SPECTATOR";
                }
                b.setMessage(companionModeText("Companion Mode", companionMode));
                // Re-applies the overlay section's state at once, so its widgets turn on or off as
                // the mode changes.
                updateOverlaySectionEnabledState();
            })
            .bounds(leftX, y3, colW, 20).build();
        addRenderableWidget(companionModeBtn);

        // --- Spectator Overlay section ---
        int sectionTitleY = y3 + rowH + 10;
        // Stored in a field because render draws the section heading at this height and has no
        // access to the local variables.
        spectatorSectionTitleY = sectionTitleY;
        int overlayStartY = sectionTitleY + 14;

        // Overlay Enabled toggle (spectator-only)
        overlayToggleButton = Button.builder(toggleText("Overlay", overlayEnabled), (b) -> {
            overlayEnabled = !overlayEnabled;
            b.setMessage(toggleText("Overlay", overlayEnabled));
        }).bounds(leftX, overlayStartY, colW, 20).build();
        overlayToggleButton.setTooltip(Tooltip.create(Component.literal("Show/hide the spectator overlay character")));
        addRenderableWidget(overlayToggleButton);
        // Listed so updateOverlaySectionEnabledState can turn it off outside spectator mode.
        overlayWidgets.add(overlayToggleButton);

        // Sizes range from 10 to 400 and offsets from 0 to 200; a renderer value outside its range
        // only shifts the slider's position, and the field keeps that value until the slider is
        // moved.
        OverlayIntSlider xSizeSlider = new OverlayIntSlider(rightX, overlayStartY, colW, 20,
            "Overlay X Size", 10, 400, overlayXSize, v -> overlayXSize = v,
            "Overlay image width in pixels");
        addRenderableWidget(xSizeSlider);
        overlayWidgets.add(xSizeSlider);

        // Rows continue at 140 + 28 = 168 and then 196.
        int overlayY2 = overlayStartY + rowH + gapY;
        OverlayIntSlider ySizeSlider = new OverlayIntSlider(leftX, overlayY2, colW, 20,
            "Overlay Y Size", 10, 400, overlayYSize, v -> overlayYSize = v,
            "Overlay image height in pixels");
        addRenderableWidget(ySizeSlider);
        overlayWidgets.add(ySizeSlider);

        OverlayIntSlider xOffsetSlider = new OverlayIntSlider(rightX, overlayY2, colW, 20,
            "Overlay X Offset", 0, 200, overlayXOffset, v -> overlayXOffset = v,
            "Horizontal offset from anchor (px)");
        addRenderableWidget(xOffsetSlider);
        overlayWidgets.add(xOffsetSlider);

        int overlayY3 = overlayY2 + rowH + gapY;
        OverlayIntSlider yOffsetSlider = new OverlayIntSlider(leftX, overlayY3, colW, 20,
            "Overlay Y Offset", 0, 200, overlayYOffset, v -> overlayYOffset = v,
            "Vertical offset from anchor (px)");
        addRenderableWidget(yOffsetSlider);
        overlayWidgets.add(yOffsetSlider);

        // Apply enabled state based on companion mode
        updateOverlaySectionEnabledState();

        // Puts the bottom buttons at height - 27, below the panel that render ends at height - 32.
        int bottomY = this.height - 27;

        // Open documentation guide
        addRenderableWidget(Button.builder(Component.literal("Guide"), (b) -> openGuide())
            .bounds(centerX - 155, bottomY, 150, 20).build());

        // Apply / Done button
        Button doneBtn = Button.builder(Component.literal("Done"), (b) -> onDone())
            .bounds(centerX + 5, bottomY, 150, 20).build();
        addRenderableWidget(doneBtn);
    }

    /**
     * Written in init and read by render; it stays 0 until init has run.
     */
    private int spectatorSectionTitleY = 0;

    private void updateOverlaySectionEnabledState() {
        // A null mode counts as not spectator, so the overlay widgets are disabled.
        boolean spectator = companionMode != null && companionMode.equalsIgnoreCase("SPECTATOR");
        for (AbstractWidget widget : overlayWidgets) {
            // An inactive widget ignores clicks and is drawn greyed out.
            widget.active = spectator;
            if (!spectator) {
                widget.setTooltip(Tooltip.create(Component.literal("Only available in Spectator mode")));
            } else {
                // The sliders get their own tooltips back; the toggle button's is restored below.
                widget.setTooltip(widget instanceof OverlayIntSlider slider ? slider.tooltip : null);
            }
        }

        // Restore tooltip when enabled
        if (spectator && overlayToggleButton != null) {
            overlayToggleButton.setTooltip(Tooltip.create(Component.literal("Show/hide the spectator overlay character")));
        }
    }

    /**
     * For example, toggleText("TTS", true) gives "TTS: ON".
     */
    private Component toggleText(String name, boolean value) {
        return Component.literal(name + ": " + (value ? "ON" : "OFF"));
    }

    private Component companionModeText(String name, String value) {
        return Component.literal(name + ": " + value);
    }

    private void onDone() {
        // Save changes to config
        boolean changed = (enableVoiceInput != initialVoiceEnabled)
            || (enableTTS != initialTTSEnabled)
            || (enableVision != initialVisionEnabled)
            || (responseCooldown != initialResponseCooldown)
            || (!companionMode.equals(initialCompanionMode));

        // The overlay values are applied after this block whether or not it runs, since they are
        // not part of the change check.
        if (changed) {
            // Save to config file
            ModConfig.UpdateSettings(enableTTS, enableVoiceInput, enableVision, responseCooldown, companionMode);

            // Reload config to apply changes immediately
            ModConfig.loadConfig();
        }

        // Apply spectator overlay settings immediately (client-only)
        SpectatorCharacterRenderer.applySettings(overlayEnabled, overlayXSize, overlayYSize, overlayXOffset, overlayYOffset);

        // Go back to previous screen
        Minecraft.getInstance().setScreen(parent);
    }

    private void openGuide() {
        // Opens in the OS browser
        Util.getPlatform().openUri(GUIDE_URI);
    }

    /**
     * Order matters: the panel is filled before super.render so the widgets draw over it, and both
     * headings are drawn afterwards so nothing covers them.
     */
    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Draw a translucent dark panel behind the widgets (no Screen#renderBackground)
        int panelTop = 32;
        int panelBottom = this.height - 32;
        // The panel spans y 32 to height - 32, leaving the title at y 12 and the bottom buttons
        // outside it; 0x70000000 is black with partial alpha in ARGB.
        gfx.fill(0, panelTop, this.width, panelBottom, 0x70000000);

        // Top + bottom border lines for clarity
        gfx.fill(0, panelTop, this.width, panelTop + 1, 0x40FFFFFF);
        gfx.fill(0, panelBottom - 1, this.width, panelBottom, 0x40000000);

        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(this.font, this.title, this.width / 2, 12, -1);

        // Uses the height stored in init, so it sits 14 px above the first overlay row.
        gfx.drawCenteredString(this.font, Component.literal("Spectator Overlay Settings"), this.width / 2, spectatorSectionTitleY, -1);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returning true stops the default close, which would skip onDone.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onDone();
            return true;
        }
        // Every other key gets the default screen handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * An inner class rather than a static one, so applyValue can write the screen's
     * responseCooldown directly.
     */
    private class CooldownSlider extends AbstractSliderButton {
        private static final int MIN = 0;
        private static final int MAX = 120;

        public CooldownSlider(int x, int y, int width, int height, int initialSeconds) {
            super(x, y, width, height, Component.empty(), secondsToValue(initialSeconds));
            // Called here because super was given an empty message, so the label only shows the
            // seconds after this call.
            updateMessage();
            setTooltip(Tooltip.create(Component.literal("Delay between forced responses (0–120s)")));
        }

        @Override
        protected void updateMessage() {
            int seconds = valueToSeconds(this.value);
            this.setMessage(Component.literal("Forced Response: " + seconds + "s"));
        }

        @Override
        protected void applyValue() {
            // AbstractSliderButton calls this whenever the slider's value changes, so the field
            // always matches what the label shows.
            AiCompanionConfigScreen.this.responseCooldown = valueToSeconds(this.value);
        }

        private static double secondsToValue(int seconds) {
            int clamped = Mth.clamp(seconds, MIN, MAX);
            // For example, 30 seconds gives 0.25, and 200 is clamped to 120 and gives 1.0.
            return (double) clamped / MAX; // 0..1
        }

        private static int valueToSeconds(double v) {
            // For example, 0.5 gives 60. secondsToValue divides without subtracting MIN, so the
            // two mappings only match each other while MIN is 0.
            return Mth.clamp((int) Math.round(v * MAX) + MIN, MIN, MAX);
        }
    }

    /**
     * Static, so it touches no outer fields and reports each new value only through the setter
     * lambda it is given.
     */
    private static class OverlayIntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer setter;
        private final Tooltip tooltip;

        public OverlayIntSlider(int x, int y, int width, int height, String label, int min, int max, int initialValue,
                                IntConsumer setter, String tooltip) {
            // toSliderValue is static and takes min and max as arguments because the instance
            // fields are not set until after the super call.
            super(x, y, width, height, Component.empty(), toSliderValue(min, max, initialValue));
            this.label = label;
            this.min = min;
            this.max = max;
            this.setter = setter;
            // Run only after label, min and max are assigned, since it reads all three.
            updateMessage();

            // Kept in a field so updateOverlaySectionEnabledState can put it back after the "Only
            // available in Spectator mode" tooltip; a null or empty text gives no tooltip.
            this.tooltip = tooltip != null && !tooltip.isEmpty() ? Tooltip.create(Component.literal(tooltip)) : null;
            setTooltip(this.tooltip);
        }

        @Override
        protected void updateMessage() {
            int v = fromSliderValue(min, max, this.value);
            setMessage(Component.literal(label + ": " + v));
        }

        @Override
        protected void applyValue() {
            int v = fromSliderValue(min, max, this.value);
            setter.accept(v);
        }

        private static double toSliderValue(int min, int max, int v) {
            int clamped = Mth.clamp(v, min, max);
            // For a 10..400 slider and a value of 50, this gives 40 / 390, about 0.1026.
            return (double) (clamped - min) / (max - min);
        }

        private static int fromSliderValue(int min, int max, double slider) {
            double clamped = Mth.clamp(slider, 0.0D, 1.0D);
            // Reversing the example, 0.1026 × 390 rounds to 40, plus 10 gives 50, so the starting
            // value survives the round trip.
            return Mth.clamp((int) Math.round(clamped * (max - min)) + min, min, max);
        }
    }
}

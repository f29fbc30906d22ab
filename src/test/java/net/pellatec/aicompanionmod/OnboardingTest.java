/*
 * Follows a first-time user through setup in one game where setup is never completed: the links
 * shown at join, the folder and reset commands, and the config screen's buttons, slider and Esc
 * handling. Links are read from the chat GUI's component tree, where each message's sibling parts
 * carry the click events. Plain chat text does not carry them. The screen gets mouse and key
 * events on the client thread. Results are checked both in mod.properties and through ModConfig.
 * Tests share the config file, so a test that depends on a setting writes that setting first.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new user before setup is complete: setup links, folder and reset commands, the config screen. */
class OnboardingTest extends AIServicesGame {
    /**
     * The same file that startServices seeds from the bundled defaults and that ModConfig edits.
     */
    static final Path CONFIG = DIR.resolve("config/aicompanionmod/mod.properties");

    @BeforeAll
    static void start() throws Exception {
        startServices();
        startGame();
    }

    @Test
    void theJoinBeforeSetupLinksTheConfigFileTheGuideAndTheCheck() throws Exception {
        // Collects the click event of every sibling part of every chat message. A part without a
        // link adds null, which does not affect the contains checks below.
        List<ClickEvent> links = new ArrayList<>();
        for (Component message : game.client().gui.getChat().getMessages()) {
            message.getSiblings().forEach(part -> links.add(part.getStyle().getClickEvent()));
        }

        // ClickEvent values are compared by their content, meaning the path, the URL or the
        // command.
        assertTrue(links.contains(new ClickEvent.OpenFile(CONFIG)), links::toString);
        assertTrue(links.contains(new ClickEvent.OpenUrl(URI.create("https://modguide.example/guides/getting-started"))));
        assertTrue(links.contains(new ClickEvent.RunCommand("/reloadAPI")));
    }

    @Test
    void folderCommandsLinkTheirFoldersAndResetRestoresTheDefaultConfig() throws Exception {
        // Each folder command answers with a link that opens its folder. Textures sit under the
        // config directory, and companion config sits in the save named "world".
        assertEquals(new ClickEvent.OpenFile(DIR.resolve("config/aicompanionmod/textures")), linkAnswering("/changeCompanionTexture"));
        assertEquals(new ClickEvent.OpenFile(DIR.resolve("saves/world/aicompanionmod")), linkAnswering("/customiseCompanionConfig"));

        // A non-default value is written first, so the reset has something to undo.
        configure("LLM_provider=openai");
        game.type("/resetAPIConfig");

        game.awaitChat("Config Reset. Reload World to reconfigure Config.", Duration.ofSeconds(10));
        try (InputStream defaults = ModConfig.class.getResourceAsStream("/config/mod.properties")) {
            assertEquals(new String(defaults.readAllBytes(), StandardCharsets.UTF_8), Files.readString(CONFIG));
        }
        // An empty provider shows that ModConfig's in-memory value matches the reset file and no
        // longer holds the openai set above.
        assertEquals("", ModConfig.getLLMInfo().provider());
    }

    @Test
    void theConfigScreenSavesWhatChangedOnDoneAndOnEsc() throws Exception {
        Screen screen = game.openConfigScreen();
        AbstractWidget overlaySize = widget(screen, "Overlay X Size");
        // The overlay size control starts inactive and becomes active only after Companion Mode is
        // toggled.
        assertFalse(overlaySize.active);

        // Labels are matched by prefix, so this finds the button only while it reads ON. The click
        // therefore also asserts that TTS starts enabled.
        click(screen, "TTS: ON");
        click(screen, "Companion Mode");
        assertTrue(overlaySize.active);
        AbstractWidget slider = widget(screen, "Forced Response");
        // Clicks the middle of the slider's track, which is inset 4 pixels on each side: x + 4 +
        // (width - 8) / 2. For a width of 200 that is x + 100. The saved file expects this point
        // to give a cooldown of 60.
        game.onClient(() -> screen.mouseClicked(slider.getX() + 4 + (slider.getWidth() - 8) / 2.0, slider.getY() + 1, 0));
        click(screen, "Done");

        // Done writes only what changed and closes the screen. setup_complete stays false, because
        // no /reloadAPI has passed in this game.
        String saved = Files.readString(CONFIG);
        assertTrue(saved.contains("enable_TTS=false") && saved.contains("companion_mode=spectator")
                && saved.contains("force_response_cooldown=60") && saved.contains("setup_complete=false"), saved);
        assertNull(game.client().screen);

        Screen again = game.openConfigScreen();
        click(again, "Voice Input: ON");
        // 256 is GLFW's Escape key code. Closing with Esc must save just as Done does, both in the
        // file and in ModConfig's getter.
        game.onClient(() -> again.keyPressed(256, 0, 0));
        assertTrue(Files.readString(CONFIG).contains("enable_voice_input=false"));
        assertFalse(ModConfig.getSTTEnabled());
    }

    @Test
    void theModeToggledThereAndBackIsNoChange() throws Exception {
        configure("companion_mode=in_game", "setup_complete=true");
        // loadConfig makes the in-memory config match the file edits before the screen reads them.
        ModConfig.loadConfig();
        Screen screen = game.openConfigScreen();
        assertEquals("Companion Mode: IN GAME", widget(screen, "Companion Mode").getMessage().getString());

        // Two toggles bring the mode back to in_game. With no net change, Done must leave
        // setup_complete true.
        click(screen, "Companion Mode");
        click(screen, "Companion Mode");
        click(screen, "Done");

        assertTrue(Files.readString(CONFIG).contains("setup_complete=true"));
    }

    /**
     * Waits for the "Click [here]" line the command prints. Returns the click event on the first
     * part of the newest chat message.
     */
    private static ClickEvent linkAnswering(String command) throws Exception {
        int from = game.chat().size();
        game.type(command);
        game.awaitChat("Click [here]", Duration.ofSeconds(10), from);
        List<Component> messages = game.client().gui.getChat().getMessages();
        return messages.get(messages.size() - 1).getSiblings().get(0).getStyle().getClickEvent();
    }

    private static AbstractWidget widget(Screen screen, String label) {
        // Returns the first widget whose label starts with the text. If there is none, it throws,
        // which fails the test.
        return screen.getWidgets().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static void click(Screen screen, String label) throws Exception {
        AbstractWidget button = widget(screen, label);
        // Clicks with the left button (0), one pixel inside the widget's top-left corner, on the
        // client thread.
        game.onClient(() -> screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0));
    }
}

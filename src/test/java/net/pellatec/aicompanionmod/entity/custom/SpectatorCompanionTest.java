/*
 * Starts one game in spectator companion mode for the whole class and stops it after all tests.
 * The single test writes two blank PNGs into the mod's texture folder and reloads the companions.
 * It then waits for a spectator and for the overlay to draw the custom closed texture. After that
 * it types a chat line, waits for the matching chat line, and expects the overlay to switch to the
 * open texture and then back to closed.
 */
package net.pellatec.aicompanionmod.entity.custom;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import net.pellatec.aicompanionmod.CompanionResolver;
import net.pellatec.aicompanionmod.ModConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * In spectator mode the companion is no entity; it comments on the player's events, and
 * its overlay shows the open or closed character (here the custom ones from the config folder).
 */
class SpectatorCompanionTest {
    static CompanionGame game;

    @BeforeAll
    static void start() throws Exception {
        game = CompanionGame.start(true, "companion_mode=spectator");
    }

    @AfterAll
    static void stop() throws Exception {
        game.stop();
    }

    private static void awaitOverlay(String texture) throws Exception {
        // Only blit draws of the last recorded frame count, so the texture must still be on screen
        // when the condition is checked.
        game.await("the overlay shows " + texture, () -> game.game.client().getLastFrame().stream()
                .anyMatch(draw -> draw.kind().equals("blit") && draw.what().equals(texture)));
    }

    @Test
    void theSpectatorCommentsWhileItsOverlayCharacterTalks() throws Exception {
        for (String name : List.of("companion_open.png", "companion_closed.png")) {
            // The images are blank 50 by 100 ARGB, which is enough because the test checks which
            // texture is drawn, not its pixels.
            ImageIO.write(new BufferedImage(50, 100, BufferedImage.TYPE_INT_ARGB), "png", ModConfig.getTextureFolder().resolve(name).toFile());
        }
        game.game.type("/reloadCompanions");
        game.await("the spectator is there", () -> CompanionResolver.currentSpectator != null);
        awaitOverlay("aicompanionmod:custom/custom_closed");

        // The chat size before typing, so awaitChat looks only at lines added after it.
        int from = game.game.chat().size();
        game.game.type("Look at that sunset");
        game.game.awaitChat("<Ava> Look at that sunset", CompanionGame.WAIT, from);
        awaitOverlay("aicompanionmod:custom/custom_open");
        // Closed again after open: the overlay must return to the closed character once the line
        // has been shown.
        awaitOverlay("aicompanionmod:custom/custom_closed");
    }
}

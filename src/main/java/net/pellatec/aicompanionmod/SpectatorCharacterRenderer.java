/*
 * Draws a character image near the bottom-right corner of the HUD while a spectator companion
 * exists in spectator mode. It swaps between an open and a closed texture depending on whether
 * that companion's streamer is playing. init registers a one-layer overlay placed above the sleep
 * overlay. On its first draw, the layer loads optional custom textures from the configured folder
 * and otherwise uses the bundled ones. applySettings can change visibility, size and offsets at
 * any time, and the next frame uses the new values.
 */
package net.pellatec.aicompanionmod;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayer;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

public class SpectatorCharacterRenderer {

    // Default textures
    private static final ResourceLocation DEFAULT_OPEN =
            ResourceLocation.fromNamespaceAndPath("aicompanionmod", "textures/gui/character_open.png");

    private static final ResourceLocation DEFAULT_CLOSED =
            ResourceLocation.fromNamespaceAndPath("aicompanionmod", "textures/gui/character_closed.png");

    // Loaded custom textures (null if none found)
    private static ResourceLocation CUSTOM_OPEN;
    private static ResourceLocation CUSTOM_CLOSED;

    /**
     * Set before loading, so a missing or broken custom file is tried only once while the class is
     * loaded. Files added to the folder later are not picked up.
     */
    private static boolean texturesLoaded = false;

    public static int TEX_WIDTH = 50;
    public static int TEX_HEIGHT = 100;

    public static int X_OFFSET = 10;
    public static int Y_OFFSET = 0;

    public static boolean render = true;

    public static void init(AddGuiOverlayLayersEvent event) {
        ForgeLayeredDraw charStack = new ForgeLayeredDraw(ResourceLocation.fromNamespaceAndPath("aicompanionmod", "charcter_overlay"));
        charStack.add(null, charLayer);

        event.getLayeredDraw().add(charStack.getName(), charStack, () -> true);
        event.getLayeredDraw().move(charStack.getName(), ForgeLayeredDraw.SLEEP_OVERLAY, ForgeLayeredDraw.LayerOffset.ABOVE);

    }

    /**
     * The cheap checks run first. Textures are loaded only once the overlay would actually draw in
     * spectator mode after setup is complete.
     */
    private static final ForgeLayer charLayer = (guiGraphics, partialTick) -> {
        if (!ModConfig.getCompanionMode().equalsIgnoreCase("spectator")) return;
        if(!ModConfig.getSetupComplete()) return;
        if (!render || CompanionResolver.currentSpectator == null) return;

        ensureTexturesLoaded();

        // Each state falls back to its bundled texture on its own. A custom open image with no
        // custom closed image mixes the custom and default images.
        ResourceLocation texture = CompanionResolver.currentSpectator.streamer.isPlaying()
                ? (CUSTOM_OPEN != null ? CUSTOM_OPEN : DEFAULT_OPEN)
                : (CUSTOM_CLOSED != null ? CUSTOM_CLOSED : DEFAULT_CLOSED);

        // The image is anchored to the bottom-right corner by the offsets. For example, a 480x270
        // GUI with the default values gives x = 480 - 50 - 10 = 420 and y = 270 - 100 - 0 = 170.
        int x = guiGraphics.guiWidth() - TEX_WIDTH - X_OFFSET;
        int y = guiGraphics.guiHeight() - TEX_HEIGHT - Y_OFFSET;

        // The texture size passed equals the drawn size, so the whole image is stretched to
        // TEX_WIDTH by TEX_HEIGHT whatever its real pixel size.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, TEX_WIDTH, TEX_HEIGHT, TEX_WIDTH, TEX_HEIGHT);

    };

    private static void ensureTexturesLoaded() {
        if (texturesLoaded) return;

        texturesLoaded = true;

        Path baseDir = ModConfig.getTextureFolder();

        CUSTOM_OPEN = loadTextureIfExists(baseDir.resolve("companion_open.png"), "custom_open");
        CUSTOM_CLOSED = loadTextureIfExists(baseDir.resolve("companion_closed.png"), "custom_closed");
    }

    /**
     * Returns null when the file is absent or reading throws IOException. Otherwise it registers
     * the image with the texture manager under aicompanionmod:custom/<id> and returns that
     * location.
     */
    private static ResourceLocation loadTextureIfExists(Path path, String id) {
        if (!Files.exists(path)) return null;

        try (InputStream in = Files.newInputStream(path)) {
            NativeImage image = NativeImage.read(in);
            DynamicTexture texture = new DynamicTexture(() -> "companion_" + id, image);

            ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("aicompanionmod", "custom/" + id);

            TextureManager tm = Minecraft.getInstance().getTextureManager();
            tm.register(loc, texture);

            return loc;
        } catch (IOException e) {
            AiCompanionMod.LOGGER.error("Failed to load companion texture: {}", path, e);
            return null;
        }
    }

    /**
     * Values are stored as given, with no range checks. Zero or negative sizes go straight into
     * the next blit.
     */
    public static void applySettings(
            boolean enabled,
            int xSize,
            int ySize,
            int xOffset,
            int yOffset
    ) {
        render = enabled;

        TEX_WIDTH = xSize;
        TEX_HEIGHT = ySize;
        X_OFFSET = xOffset;
        Y_OFFSET = yOffset;
    }
}

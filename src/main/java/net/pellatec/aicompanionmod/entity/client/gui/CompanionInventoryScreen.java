/*
 * Draws the companion's inventory screen: a container grid above the player inventory, labels, a
 * heart bar and mood text beside the grid, and a model of the companion that turns toward the
 * mouse. The panel height grows by 18 pixels for each container row the menu reports, and the
 * player inventory label and background are positioned from that height. In render, the parent
 * call draws the background, slots and labels, then the tooltip is drawn, then the model on top.
 */
package net.pellatec.aicompanionmod.entity.client.gui;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CompanionInventoryScreen extends AbstractContainerScreen<CompanionInventoryMenu> {
    private static final ResourceLocation CONTAINER_TEXTURE = ResourceLocation.fromNamespaceAndPath("aicompanionmod", "textures/gui/inventory_gui_test.png");
    private final CompanionEntity companion;
    private final int containerRows;

    private static final int COMPANION_PANEL_WIDTH = 80;
    
    public CompanionInventoryScreen(CompanionInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.companion = menu.getCompanion();
        this.containerRows = menu.getContainerRows();
        // Example: 3 rows give imageHeight 114 + 54 = 168, and inventoryLabelY = 74.
        this.imageHeight = 114 + this.containerRows * 18;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        renderCompanionModel(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Centres the panel on the screen using the height set in the constructor.
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;

        // Example: 3 rows give containerHeight 71. The first blit copies the top 71 texture rows
        // at full 256 width, and the second copies a 176x96 block starting at v=126 directly
        // beneath for the player inventory.
        int containerHeight = containerRows * 18 + 17;
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_TEXTURE, x, y, 0.0F, 0.0F, 256, containerHeight, 256, 256);
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_TEXTURE, x, y + containerHeight, 0.0F, 126.0F, 176, 96, 256, 256);

    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // renderLabels coordinates are relative to the panel's top-left corner, so these offsets
        // do not include leftPos or topPos.
        guiGraphics.drawString(font, this.title, 8, 6, -12566464, false);
        guiGraphics.drawString(font, playerInventoryTitle, 8, inventoryLabelY, -12566464, false);
        // The hearts and mood text are drawn here so they share the panel-relative coordinates of
        // the labels.
        renderCompanionInfo(guiGraphics, mouseX, mouseY);
    }

    private void renderCompanionInfo(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Without a companion nothing beyond the two labels is drawn.
        if (companion == null) return;

        // Health (using heart sprites)
        renderCompanionHearts(guiGraphics, 174, 90);

        // Mood
        String moodText = "Mood: " + companion.getMood();
        guiGraphics.drawString(font, moodText, 175, 111, -10461088, false);
    }

    /**
     * Draws ten hearts in two rows of five, spaced 8 pixels across and 10 down. Heart i is full
     * when health reaches 2(i+1), and half when it reaches one less. For health 7.5, hearts 0 to 2
     * are full, heart 3 (needing 8) is half and the rest are empty containers. Any health above 20
     * still shows ten full hearts.
     */
    private void renderCompanionHearts(GuiGraphics guiGraphics, int x, int y) {
        // Rounded to 0.5: 7.3 becomes 7.5, three full hearts and a half.
        float health = roundToHalf(companion.getHealth());
        ResourceLocation HEART_EMPTY = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/sprites/hud/heart/container.png");
        ResourceLocation HEART_HALF = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/sprites/hud/heart/half.png");
        ResourceLocation HEART_FULL = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/sprites/hud/heart/full.png");
        int heartCount = 10;

        for (int i = 0; i < heartCount; i++) {
            int row = i / 5;
            int col = i % 5;
            int drawX = x + col * 8;
            int drawY = y + row * 10;
            float heartValue = (i + 1) * 2;

            // Draw empty container
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, HEART_EMPTY, drawX, drawY, 0.0F, 0.0F, 9, 9, 9, 9);

            // Draw full or half heart based on health
            if (health >= heartValue) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, HEART_FULL, drawX, drawY, 0.0F, 0.0F, 9, 9, 9, 9);

            } else if (health >= heartValue - 1) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, HEART_HALF, drawX, drawY, 0.0F, 0.0F, 9, 9, 9, 9);
            }
        }
    }

    private float roundToHalf(float value) {
        // Halves that sit exactly between two steps round up: 7.25 doubles to 14.5, rounds to 15
        // and returns 7.5.
        return Math.round(value * 2) / 2.0f;
    }

    private void renderCompanionModel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Render companion model following the mouse
        int boxX1 = leftPos + 161;
        int boxY1 = topPos + 13;
        int boxX2 = boxX1 + 75;
        int boxY2 = boxY1 + 80;
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                guiGraphics,
                boxX1, boxY1, boxX2, boxY2,
                29,
                0f,
                mouseX,
                mouseY,
                companion
        );
    }
}

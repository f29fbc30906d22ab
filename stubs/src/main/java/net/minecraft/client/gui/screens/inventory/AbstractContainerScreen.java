// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Draws the background, the slots' items and the labels; a click on a slot (with Shift: a quick
 * move) is carried out by the server on its menu, as the game sends it there.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int inventoryLabelY;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatableWithFallback("container.inventory", "Inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 6, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, 8, inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) graphics.renderItem(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        graphics.translate(leftPos, topPos);
        renderLabels(graphics, mouseX, mouseY);
        graphics.translate(-leftPos, -topPos);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        // Records only the hover name; the game draws the item's full tooltip lines.
        if (slot != null && slot.hasItem()) graphics.record("tooltip", slot.getItem().getHoverName().getString(), mouseX, mouseY, 0, 0);
    }

    public Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16 && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) return super.mouseClicked(mouseX, mouseY, button);
        boolean shift = KeyMapping.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || KeyMapping.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
        // Only PICKUP or QUICK_MOVE are sent; the game also makes throw, swap and double-click
        // clicks.
        slotClicked(slot, slot.index, button, shift ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /**
     * Runs the click on the integrated server's thread for each player whose open menu has this
     * id, instead of sending a click packet as the game does.
     */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.containerMenu != null && player.containerMenu.containerId == menu.containerId) {
                    player.containerMenu.clicked(slotId, button, type, player);
                }
            }
        });
    }

    @Override
    public void removed() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        // Closes the open container of every player on the integrated server; the game closes only
        // the local player's menu.
        if (server != null) server.execute(() -> server.getPlayerList().getPlayers().forEach(ServerPlayer::closeContainer));
    }
}

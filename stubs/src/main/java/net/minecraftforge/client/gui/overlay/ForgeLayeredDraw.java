// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mojang.logging.LogUtils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Named layers drawn in order, each while its condition holds; a layered draw is itself a layer.
 */
public class ForgeLayeredDraw implements ForgeLayer {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation SLEEP_OVERLAY = ResourceLocation.withDefaultNamespace("sleep_overlay");
    private final ResourceLocation name;
    private final List<Entry> entries = new ArrayList<>();

    private record Entry(ResourceLocation name, ForgeLayer layer, BooleanSupplier condition) {
    }

    public enum LayerOffset { ABOVE, BELOW }

    public ForgeLayeredDraw(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() { return name; }

    public List<ResourceLocation> getLayerNames() {
        return entries.stream().map(Entry::name).toList();
    }

    public ForgeLayeredDraw add(ResourceLocation name, ForgeLayer layer) {
        return add(name, layer, () -> true);
    }

    public synchronized ForgeLayeredDraw add(ResourceLocation name, ForgeLayer layer, BooleanSupplier condition) {
        entries.add(new Entry(name, layer, condition));
        return this;
    }

    /**
     * Puts the named layer just above (drawn after) or below another.
     */
    public synchronized ForgeLayeredDraw move(ResourceLocation name, ResourceLocation other, LayerOffset offset) {
        Entry moved = entries.stream().filter(e -> name.equals(e.name())).findFirst().orElseThrow(() -> new IllegalArgumentException("No layer " + name));
        entries.remove(moved);
        int index = getLayerNames().indexOf(other);
        if (index < 0) throw new IllegalArgumentException("No layer " + other);
        entries.add(offset == LayerOffset.ABOVE ? index + 1 : index, moved);
        return this;
    }

    @Override
    public synchronized void render(GuiGraphics graphics, float partialTick) {
        for (Entry entry : entries) {
            try {
                if (entry.condition().getAsBoolean()) entry.layer().render(graphics, partialTick);
            } catch (Exception e) {
                LOGGER.error("Error rendering layer {}", entry.name(), e);
            }
        }
    }
}

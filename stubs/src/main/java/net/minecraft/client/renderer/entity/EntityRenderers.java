// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Renderer providers by entity type; each renderer is made once, when first needed.
 */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, HumanoidMobRenderer<?, ?, ?>> RENDERERS = new ConcurrentHashMap<>();

    public static <T extends Mob> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void render(Entity entity, GuiGraphics graphics, int x, int y, int width, int height) {
        EntityRendererProvider<?> provider = PROVIDERS.get(entity.getType());
        if (provider == null) return;
        // Each renderer is built on its first render and kept; the game builds every renderer
        // together when resources load.
        HumanoidMobRenderer renderer = RENDERERS.computeIfAbsent(entity.getType(), t -> provider.create(new EntityRendererProvider.Context()));
        renderer.render((Mob) entity, graphics, x, y, width, height);
    }
}

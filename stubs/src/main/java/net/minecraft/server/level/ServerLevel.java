// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server.level;

import java.util.UUID;

import com.mojang.logging.LogUtils;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.slf4j.Logger;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public GameRules getGameRules() { return server.getGameRules(); }
    public LevelEntityGetter<Entity> getEntities() { return () -> entities; }
    public Iterable<Entity> getAllEntities() { return entities; }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Sends nothing and returns count; the game returns how many players received the
        // particles.
        return count;
    }

    public void tick() {
        // Time advances regardless of the doDaylightCycle rule, unlike the game.
        setDayTime(getDayTime() + 1);
        for (Entity entity : entities) {
            try {
                if (!entity.isRemoved()) entity.tick();
            } catch (Throwable t) {
                LOGGER.error("Error ticking entity {}", entity.getName().getString(), t);
            }
        }
    }
}

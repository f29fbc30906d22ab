package net.pellatec.aicompanionmod;

import java.util.UUID;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.SpectatorEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Resolves the current companion from the stored UUID each time, using the running server.
 */
public class CompanionResolver {
    public static CompanionEntity getCurrent() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        UUID id = CompanionRegistry.getCurrentCompanionId();

        // Returns null when no companion is registered or no server is running.
        if (id == null || server == null) return null;

        // Every level is searched, since the companion may be in any dimension; null is returned
        // if it is not loaded.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);

            if (entity instanceof CompanionEntity companion) {
                return companion;
            }
        }

        return null;
    }

    public static SpectatorEntity currentSpectator;
}

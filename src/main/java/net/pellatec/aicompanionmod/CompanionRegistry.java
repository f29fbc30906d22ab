/*
 * Holds the current companion's UUID in a static field; spawning or re-linking sets it, and
 * resolvers look the entity up by it.
 */
package net.pellatec.aicompanionmod;

import java.util.UUID;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;

public final class CompanionRegistry {

    private static UUID currentCompanionId;

    public static void setCurrentCompanion(CompanionEntity entity) {
        currentCompanionId = entity.getUUID();
    }

    public static void clear() {
        currentCompanionId = null;
    }

    public static UUID getCurrentCompanionId() {
        return currentCompanionId;
    }
}

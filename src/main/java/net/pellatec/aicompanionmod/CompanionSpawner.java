/*
 * Creates companions from the numbered "CompanionN" keys in WorldDataManager's config and places
 * them next to the player. Sets "companions_loaded" so later logins re-link the companion instead
 * of spawning it again. Registers the spawned entity in CompanionRegistry or the spectator in
 * CompanionResolver, and reads names back from whichever mode is active.
 */
package net.pellatec.aicompanionmod;

import net.pellatec.aicompanionmod.entity.ModEntities;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.SpectatorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;

public class CompanionSpawner {
        public static void SpawnCompanions(ServerPlayer player)
        {
            // Keys are numbered from 1, so i = 0 reads "Companion1.display_name"; a count of 0
            // spawns nothing but still sets the loaded flag.
            int companions = WorldDataManager.config.getInt("companion_count");

            for(int i = 0; i < companions; i++)
            {
                String companionName = WorldDataManager.config.get(String.format("Companion%d.display_name", i + 1));
                String companionVoiceID = WorldDataManager.config.get(String.format("Companion%d.voice_id", i + 1));
                String companionPersonality = WorldDataManager.config.get(String.format("Companion%d.personality", i + 1));
                String companionSkin = WorldDataManager.config.get(String.format("Companion%d.skin", i + 1));

                CompanionSpawner.spawnCompanion(player, companionName, companionVoiceID, companionPersonality, companionSkin);
            }

            // Set after the loop, so the next login takes the re-link path in
            // CommonEvents.onPlayerJoin instead of spawning again.
            WorldDataManager.setConfigValue("companions_loaded", true);
        }


        /**
         * Reads only the Companion1 keys; the spectator is held in
         * CompanionResolver.currentSpectator, not in CompanionRegistry.
         */
        public static void SpawnSpectatorCompanion(ServerPlayer player)
        {
            String name = WorldDataManager.config.get(String.format("Companion%d.display_name", 1));
            String voiceID = WorldDataManager.config.get(String.format("Companion%d.voice_id", 1));
            String personality = WorldDataManager.config.get(String.format("Companion%d.personality", 1));

            SpectatorEntity spectator = new SpectatorEntity(name, voiceID, personality);

            CompanionResolver.currentSpectator = spectator;

            WorldDataManager.setConfigValue("companions_loaded", true);
        }


        private static void spawnCompanion(ServerPlayer player, String companionName, String companionVoiceID, String companionPersonality, String companionSkin) {
            // If create returns null, nothing is placed or registered for this companion.
            CompanionEntity companion = ModEntities.COMPANION.get().create(player.level(), EntitySpawnReason.MOB_SUMMONED);

            if (companion != null) {
                BlockPos safePos = findSafeSpawnPos(player, 2, 6);
                companion.setPos(safePos.getX() + 0.5, safePos.getY(), safePos.getZ() + 0.5);
                // The spawn point is the player's block position, not the spot the companion was
                // placed at.
                companion.setSpawnPoint(player.blockPosition());
                companion.setPlayer(player);
                companion.displayName = companionName;
                companion.voiceID = companionVoiceID;
                companion.personality = companionPersonality;
                companion.setTextureName(companionSkin);
                player.level().addFreshEntity(companion);

                // Each companion spawned overwrites the registry, so with several companions the
                // last one spawned becomes the current one.
                CompanionRegistry.setCurrentCompanion(companion);
            }
        }

        /**
         * Scans squares of growing radius from 2 to 6 around the player. Positions within one
         * block on both axes are skipped. For each column it tries heights from one below to two
         * above the player and returns the first spot with two air blocks stacked.
         */
        private static BlockPos findSafeSpawnPos(ServerPlayer player, int minDistance, int maxDistance) {
            Level level = player.level();
            BlockPos playerPos = player.blockPosition();

            // Try to find a spot between minDistance and maxDistance blocks away
            for (int radius = minDistance; radius <= maxDistance; radius++) {
                // Each radius scans the full square again, so inner columns are checked once more
                // at every larger radius before outer ones are reached.
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Skip if it's too close (we want ≥ minDistance)
                        if (Math.abs(dx) < minDistance && Math.abs(dz) < minDistance) continue;

                        BlockPos candidate = playerPos.offset(dx, 0, dz);

                        // Look for a column with air at 2 levels
                        for (int dy = -1; dy <= 2; dy++) {
                            BlockPos pos = candidate.above(dy);
                            // For a player standing at y = 64 on ground at y = 63, dy = -1 hits
                            // the ground and fails, and dy = 0 returns y = 64 when y = 64 and y =
                            // 65 are air.
                            if (level.getBlockState(pos).isAir()
                                    && level.getBlockState(pos.above()).isAir()) {
                                return pos;
                            }
                        }
                    }
                }
            }

            // fallback: just spawn near player
            return playerPos.offset(2, 0, 2);
        }

        public static String getCompanionNames()
        {
            // In spectator mode the spectator's name; otherwise throws a NullPointerException when
            // no current companion resolves, such as when it is unloaded.
            if (ModConfig.getCompanionMode().equals("spectator")) {
                return CompanionResolver.currentSpectator.displayName;
            }
            return CompanionResolver.getCurrent().displayName;
        }

}

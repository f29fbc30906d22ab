/*
 * Actor, action and position of one history line, matched when merging repeated events.
 */
package net.pellatec.aicompanionmod.entity.custom;

import net.minecraft.core.BlockPos;

record SimplifiedEvent(String actor, String action, BlockPos location) {}

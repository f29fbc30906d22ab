/*
 * Forwards player and companion events to the active companion's response controller as AddEvent
 * calls. Each call carries a source name, event name, details, block position, priority and count.
 * In spectator mode, player events go to CompanionResolver.currentSpectator. Otherwise all events
 * go to CompanionResolver.getCurrent(), and an event is dropped silently when its target is null.
 */
package net.pellatec.aicompanionmod;

import com.mojang.logging.LogUtils;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public class EventSender {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void sendPlayerEventToServer(String eventName, Player player, String details, int priority) {

        // Here the mode is compared with case-sensitive equals. A value such as "Spectator"
        // therefore takes the non-spectator path below.
        if (ModConfig.getCompanionMode().equals("spectator")) {

            if (CompanionResolver.currentSpectator == null){
                return;
            }

            // Single events always pass a count of 1. sendCountedPlayerEventToServer passes the
            // caller's count instead.
            CompanionResolver.currentSpectator.responseController.AddEvent(player.getName().getString(), eventName, details, player.blockPosition(), priority, 1);
            return;
        }

        if (CompanionResolver.getCurrent() == null){
            return;
        }

        CompanionResolver.getCurrent().responseController.AddEvent(player.getName().getString(), eventName, details, player.blockPosition(), priority, 1);
    }

    public static void sendCountedPlayerEventToServer(String eventName, Player player, String details, int count, int priority) {

        if (ModConfig.getCompanionMode().equals("spectator")) {

            if (CompanionResolver.currentSpectator == null){
                return;
            }

            CompanionResolver.currentSpectator.responseController.AddEvent(player.getName().getString(), eventName, details, player.blockPosition(), priority, count);
            return;
        }

        if (CompanionResolver.getCurrent() == null){
            return;
        }

        CompanionResolver.getCurrent().responseController.AddEvent(player.getName().getString(), eventName, details, player.blockPosition(), priority, count);
    }

    /**
     * The event is labelled "You" and placed at the source companion's position, but it goes to
     * the current companion. Spectator mode is not checked here.
     */
    public static void sendCompanionEventToServer(CompanionEntity sourceCompanion, String eventName, String details, int priority) {

        if (CompanionResolver.getCurrent() == null){
            return;
        }

        CompanionResolver.getCurrent().responseController.AddEvent("You", eventName, details, sourceCompanion.blockPosition(), priority, 1);
    }

    public static void sendCompanionSelfEvent(CompanionEntity companion, String eventName, String details, int priority) {

        if (companion == null){
            return;
        }

        // Only the server-side copy of the companion records events. The client copy returns
        // without doing anything.
        if (companion.level().isClientSide) {
            return;
        }

        companion.responseController.AddEvent("You", eventName, details, companion.blockPosition(), priority, 1);
    }
}

// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record CommandSourceStack(MinecraftServer getServer, ServerLevel getLevel, Vec3 getPosition, ServerPlayer getPlayer, int permissionLevel) {
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (getPlayer == null) throw new CommandSyntaxException("A player is required to run this command here", null, -1);
        return getPlayer;
    }

    /**
     * With no player the message is dropped and allowLogging is ignored; the game sends it to the
     * source's output, such as the console, and with allowLogging also tells operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (getPlayer != null) getPlayer.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (getPlayer != null) getPlayer.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}

// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The client's player. With the server in the same process it shows its server player's world,
 * place and inventory, and its connection hands chat and commands to the server thread.
 */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getName().getString(), serverPlayer.getUUID());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer);
    }

    @Override public Level level() { return serverPlayer.level(); }
    @Override public Inventory getInventory() { return serverPlayer.getInventory(); }
    @Override public double getX() { return serverPlayer.getX(); }
    @Override public double getY() { return serverPlayer.getY(); }
    @Override public double getZ() { return serverPlayer.getZ(); }
    @Override public AABB getBoundingBox() { return serverPlayer.getBoundingBox(); }
}

/*
 * Item that binds a companion to a player when used on it. On the server it sets the player on the
 * companion and records it with CompanionRegistry as the current companion. It then sends the
 * player a confirmation and uses up one orb. On both sides a companion interaction returns
 * SUCCESS, while any other entity returns PASS so normal interaction carries on.
 */
package net.pellatec.aicompanionmod.items.custom;

import net.pellatec.aicompanionmod.CompanionRegistry;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class OrbOfBindingItem extends Item {

    public OrbOfBindingItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        if (entity instanceof CompanionEntity companion) {
            // Binding, messaging and shrinking happen only on the logical server; the client side
            // just reports success.
            if (!player.level().isClientSide) {
                // Bind companion to player
                companion.setPlayer(player);
                CompanionRegistry.setCurrentCompanion(companion);

                player.displayClientMessage(Component.literal("Companion bound successfully!").withStyle(ChatFormatting.GREEN), false);
                stack.shrink(1);
            }

            // Return success to prevent further interactions
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }
}

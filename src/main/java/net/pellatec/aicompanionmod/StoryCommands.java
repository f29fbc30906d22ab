/*
 * Adds an operator command that hands a text message, as a story event, to every companion entity
 * inside a cube around the command source. The event is registered on the Forge event bus when
 * commands are registered. The handler reads the radius and message, builds the cube from the
 * block containing the source, and calls AddEvent on each companion's response controller.
 */
package net.pellatec.aicompanionmod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aicompanionmod")
public class StoryCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(registerStoryEventCommand());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerStoryEventCommand() {
        // Registers "broadcastStoryEvent <radius> <message>" for operators (permission level 2);
        // radius must be at least 1, and the greedy message takes the rest of the line, spaces
        // included.
        return Commands.literal("broadcastStoryEvent")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                        .then(Commands
                                .argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> executeSendStoryEvent(ctx))));
    }

    /**
     * Always returns 1, even when no companion is in range, so the command counts as successful
     * whether or not anything was delivered.
     */
    private static int executeSendStoryEvent(CommandContext<CommandSourceStack> context) {
        int radius = IntegerArgumentType.getInteger(context, "radius");
        String message = StringArgumentType.getString(context, "message");

        // The cube is centred on the corner of the block that contains the source, not on its
        // exact position. For example, radius 5 at block (10, 64, -3) spans (5, 59, -8) to (15,
        // 69, 2), which is 10 blocks on each side.
        BlockPos origin = BlockPos.containing(context.getSource().getPosition());
        AABB box = new AABB(origin.getX() - radius, origin.getY() - radius, origin.getZ() - radius,
                origin.getX() + radius, origin.getY() + radius, origin.getZ() + radius);

        // This selects entities whose bounding boxes intersect the cube, so a companion standing
        // just outside the edge can still be included.
        List<CompanionEntity> companionEntities = context.getSource().getLevel()
                .getEntitiesOfClass(CompanionEntity.class, box);

        for (CompanionEntity companion : companionEntities) {
            // Every companion receives the same message and origin; the empty first argument and
            // the numbers are passed unchanged for each one.
            companion.responseController.AddEvent("", "customEvent", message, origin, 100, 1);
        }

        // The true flag also shows this feedback to other operators and logs it, and the text does
        // not depend on how many companions were found.
        context.getSource().sendSuccess(() -> Component.literal("Story event sent to companions."), true);

        return 1;
    }
}

// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.server.level;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * The player on the server. Besides what the mod calls, it has the actions a player's client asks
 * for (break, place, use, interact, attack, eat, craft, sleep, travel, earn an advancement); each
 * posts the game's event where the game does and then does its part. Call them on the server
 * thread.
 */
public class ServerPlayer extends Player {
    public static final double SPAWN_X = 0.5, SPAWN_Y = 64, SPAWN_Z = 0.5;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    /**
     * The owner of a singleplayer world with cheats allowed has level 4; a test sets 0 for a
     * player without operator rights.
     */
    public int permissionLevel = 4;

    public int getPermissionLevel() { return permissionLevel; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), level(), position(), this, getPermissionLevel());
    }

    /**
     * Shown in the client's chat, the only client of this integrated server.
     */
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, new RegistryFriendlyByteBuf());
    }

    /**
     * Forge's overload: what extraDataWriter writes reaches the client's menu factory.
     */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(extraData);
        openMenu(provider, extraData);
    }

    private OptionalInt openMenu(MenuProvider provider, RegistryFriendlyByteBuf extraData) {
        if (containerMenu != null) closeContainer();
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Component title = provider.getDisplayName();
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> MenuScreens.create(menu.getType(), mc, id, title, extraData));
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    @Override
    public void die(DamageSource source) {
        // No death event is posted, nothing drops and there is no respawn screen: the player is
        // healed and moved to the fixed spawn at once.
        getServer().getPlayerList().broadcastSystemMessage(Component.literal(getName().getString() + " died"));
        setHealth(getMaxHealth());
        teleportTo(SPAWN_X, SPAWN_Y, SPAWN_Z);
    }

    @Override
    public void tick() {
        super.tick();
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1, 0.5, 1))) {
            if (item.pickupDelay > 0) continue;
            ItemStack stack = item.getItem();
            int before = stack.getCount();
            ItemStack picked = stack.copy();
            getInventory().add(stack);
            if (stack.getCount() < before) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(this, item, picked.copyWithCount(before - stack.getCount())));
            }
            if (stack.isEmpty()) item.remove(RemovalReason.DISCARDED);
        }
    }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level(), pos) < 0) return false;
        // Canceling the BreakEvent has no effect here; in the game, a canceled BreakEvent keeps
        // the block.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, this));
        return level().destroyBlock(pos, !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state), this);
    }

    public boolean placeBlock(BlockPos pos, BlockState state) {
        if (!level().getBlockState(pos).isAir()) return false;
        level().setBlock(pos, state, 3);
        // A canceled EntityPlaceEvent does not undo the placement here, as it does in the game.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, level().getBlockState(pos.below()), this));
        if (getMainHandItem().is(state.getBlock().asItem())) getMainHandItem().shrink(1);
        return true;
    }

    public InteractionResult useItemOn(BlockPos pos) {
        ItemStack stack = getMainHandItem();
        // Canceling RightClickBlock has no effect here; in the game, it stops the use.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, pos));
        BlockState state = level().getBlockState(pos);
        return state.getBlock().useItemOn(stack, state, level(), pos, this, InteractionHand.MAIN_HAND);
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            InteractionResult result = stack.getItem().interactLivingEntity(stack, this, living, hand);
            if (result.consumesAction()) return result;
        }
        return entity.interact(this, hand);
    }

    public void attack(Entity target) {
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target));
        swing(InteractionHand.MAIN_HAND);
        if (target instanceof LivingEntity living) {
            living.hurtServer(level(), damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    public void finishUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        ItemStack used = stack.copy();
        ItemStack result = stack.finishUsingItem(level(), this);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result));
        // A handler's replacement result stack is ignored here; the game puts the event's result
        // stack in the hand.
        setItemInHand(hand, result);
    }

    public void craft(ItemStack result) {
        getInventory().add(result.copy());
        // The event's crafting grid is a new empty nine-slot container, not the ingredients the
        // game would pass.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(this, result, new SimpleContainer(9)));
    }

    /**
     * Sleeping is only allowed at night.
     */
    public void startSleepInBed(BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new PlayerSleepInBedEvent(this, Optional.of(pos)));
        // The event's result is never read here, unlike the game, where a handler can refuse the
        // sleep.
        if (level().getDayTime() % 24000 < 12542) {
            displayClientMessage(Component.literal("You can sleep only at night"), true);
            return;
        }
        startSleeping(pos);
    }

    public void changeDimension(ResourceKey<Level> dimension) {
        MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dimension));
        // A canceled travel event still moves the player here; the game keeps the player where
        // they are.
        ServerLevel target = getServer().getLevel(dimension);
        level().removeEntity(this);
        target.addFreshEntity(this);
        teleportTo(SPAWN_X, SPAWN_Y, SPAWN_Z);
    }

    public void awardAdvancement(AdvancementHolder advancement) {
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(this, advancement));
        Optional<DisplayInfo> display = advancement.value().display();
        if (display.isPresent() && display.get().shouldAnnounceChat()) {
            getServer().getPlayerList().broadcastSystemMessage(Component.literal(getName().getString() + " has made the advancement [")
                    .append(display.get().getTitle()).append("]"));
        }
    }
}

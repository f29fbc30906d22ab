/*
 * Runs a player-bound pathfinding mob that carries out requests from its replies: dropping,
 * placing, eating, drinking, sleeping, equipping, and vacuuming up items. Each server tick
 * advances the action queue first, then item pickup and the wake check, and then the superclass
 * tick, which runs the goals registered here. Every inventory change the entity makes itself is
 * wrapped in the change logger's runSilently. Each method whose change can reach the armour or
 * hand slots then calls mirrorEquipment, so what the mob wears and holds matches slots 54-58. Most
 * failed requests are reported back as self events, and identity, spawn point, current status and
 * inventory persist through the save-data pair.
 */
package net.pellatec.aicompanionmod.entity.custom;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.CompanionRegistry;
import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.StructureHelper;
import net.pellatec.aicompanionmod.entity.client.gui.CompanionInventoryMenu;
import net.pellatec.aicompanionmod.entity.custom.action.ActionQueue;
import net.pellatec.aicompanionmod.entity.custom.action.BuildingBlock;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;
import net.pellatec.aicompanionmod.entity.custom.goals.AttackTargetGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.CompanionBuildGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.CompanionJumpGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.CompanionMeleeAttackGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.CompanionMineBlockGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.CompanionTargetGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.FollowPlayerGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.LookAtTargetGoal;
import net.pellatec.aicompanionmod.entity.custom.goals.PathBlockGoal;
import net.pellatec.aicompanionmod.tts.AudioStreamer;
import net.pellatec.aicompanionmod.tts.ClientTickHandler;
import net.minecraft.ResourceLocationException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The in-game companion: follows its bound player, carries a 59-slot inventory (0-53 storage,
 * 54-57 armour head to feet, 58 main hand) and carries out what its replies ask through its action
 * queue and goals. Its own inventory moves are made silently, so only the player's changes become
 * events.
 */
public class CompanionEntity extends PathfinderMob {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Armour sits at STORAGE_SLOTS plus its index in ARMOUR_SLOTS, so HEAD is 54 and FEET is 57;
     * equipBestArmor and mirrorEquipment both rely on that order.
     */
    private static final int STORAGE_SLOTS = 54;
    private static final int HAND_SLOT = 58;
    private static final EquipmentSlot[] ARMOUR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Used as a box inflation on every axis, so pickup reaches 6 blocks past each face of the
     * bounding box, a box rather than a sphere.
     */
    private static final double VACUUM_RADIUS = 6.0;
    /**
     * Half-width of the cube findFreeBed scans: 17 positions per axis, so 4913 block lookups per
     * call.
     */
    private static final int BED_SEARCH_RADIUS = 8;

    /**
     * Also the inventory screen title and the name in the death log; saved under DisplayName.
     */
    public String displayName = "Companion";
    public String voiceID = "";
    public String personality = "";
    public EntityResponseController responseController;
    public AudioStreamer streamer;
    public LivingEntity attackTarget;
    public BlockPos mineTarget;
    public BlockPos blockTarget;
    public List<BuildingBlock> buildQueue = new ArrayList<>();
    public BlockPos structureOrigin;

    private final CompanionInventory inventory = new CompanionInventory();
    private final InventoryChangeLogger inventoryLogger;
    private final ActionQueue actionQueue;
    /**
     * Assigned by registerGoals, which the superclass constructor calls before this class's field
     * initialisers run, so it must not have an initialiser of its own.
     */
    private CompanionJumpGoal jumpGoal;
    /**
     * Not saved: after a load or a logout it stays null until setPlayer, while playerName keeps
     * the last known name for getPlayerName and the save data.
     */
    private Player boundPlayer;
    private String playerName = "";
    /**
     * Null until setSpawnPoint is called or a save with SpawnPoint is read; die then falls back to
     * the current block position.
     */
    private BlockPos spawnPoint;
    private String textureName = "default";
    private String mood = "Happy";
    private LivingEntity lookTarget;
    /**
     * Remaining pickup ticks, set by enableVacuumMode at 20 per second and lowered once per server
     * tick.
     */
    private int vacuumTicks = 0;

    /**
     * Entities are built on both client and server, so each copy registers its own streamer. The
     * logger is attached here so that a later readAdditionalSaveData can run silently through it.
     */
    public CompanionEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        responseController = new EntityResponseController(this);
        streamer = new AudioStreamer();
        ClientTickHandler.addStreamer(streamer);
        inventoryLogger = new InventoryChangeLogger(this);
        inventory.addListener(inventoryLogger);
        actionQueue = new ActionQueue(this);
    }

    /**
     * hitPlayer reads ATTACK_DAMAGE through getAttributeValue, so the 2.0 here is the base that
     * held-item modifiers add to.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        jumpGoal = new CompanionJumpGoal(this);
        // Lower numbers come first: fighting and the action goals rank above following, which
        // also steps aside whenever an action is running.
        this.goalSelector.addGoal(0, jumpGoal);
        this.goalSelector.addGoal(1, new CompanionMeleeAttackGoal(this, 1.2, 2.5));
        this.goalSelector.addGoal(2, new AttackTargetGoal(this, 2.5, 1.2));
        this.goalSelector.addGoal(3, new CompanionMineBlockGoal(this));
        this.goalSelector.addGoal(4, new CompanionBuildGoal(this, 4));
        this.goalSelector.addGoal(5, new PathBlockGoal(this, 1.2));
        this.goalSelector.addGoal(6, new FollowPlayerGoal(this, 1.2, 5.0F, 2.0F));
        this.goalSelector.addGoal(7, new LookAtTargetGoal(this, 16.0F));
        // Target goals live in their own selector, so priority 1 here does not compete with the
        // movement goals above.
        this.targetSelector.addGoal(1, new CompanionTargetGoal(this, 16.0));
    }

    @Override
    public void tick() {
        // Only the server copy drives actions, pickup and waking; the client copy just runs the
        // superclass tick.
        if (!level().isClientSide) {
            // The queue runs before the goals, so an action that ended is replaced before they
            // look at it.
            actionQueue.tick();
            // Pickup scans once per tick while the counter lasts, so enableVacuumMode(3) gives 60
            // scans.
            if (vacuumTicks > 0) {
                vacuumTicks--;
                pickUpNearbyItems();
            }
            // Wakes in the morning unless its player is still in bed.
            if (isSleeping() && level().getDayTime() % 24000L < 12542L && (boundPlayer == null || !boundPlayer.isSleeping())) {
                stopSleeping();
            }
        }
        super.tick();
    }

    // ------- Identity and binding -------

    public void setPlayer(Player player) {
        boundPlayer = player;
        // The name is copied at bind time so it survives the player reference being dropped on
        // logout.
        playerName = player.getName().getString();
    }

    public Player getBoundPlayer() {
        return boundPlayer;
    }

    public String getPlayerName() {
        // A live binding gives the player's current name; otherwise the stored or loaded name is
        // used, which is "" before any binding.
        return boundPlayer != null ? boundPlayer.getName().getString() : playerName;
    }

    public String getCompanionName() {
        return displayName;
    }

    public void setSpawnPoint(BlockPos pos) {
        spawnPoint = pos;
    }

    /**
     * The player object is gone after a logout: the queue is cleared and the binding dropped
     * until the next join rebinds it.
     */
    public void onPlayerLogout() {
        // Stops queued work, the current path and both target fields, which are kept separately,
        // before dropping the player reference.
        actionQueue.failCurrentClear();
        getNavigation().stop();
        setTarget(null);
        attackTarget = null;
        boundPlayer = null;
    }

    public void setTextureName(String textureName) {
        // Null becomes "default", the same value the field starts with.
        this.textureName = textureName == null ? "default" : textureName;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getMood() {
        return mood;
    }

    /**
     * What the companion is busy with, for its prompt.
     */
    public String getCurrentGoal() {
        CompanionAction action = getCurrentAction();
        // With nothing queued it reports following the player by name; otherwise it reports the
        // action's simple class name, so renaming an action class changes the prompt text.
        return action == null ? "Follow " + getPlayerName() : action.getClass().getSimpleName();
    }

    // ------- Actions -------

    public CompanionInventory getInventory() {
        return inventory;
    }

    public ActionQueue getActionQueue() {
        return actionQueue;
    }

    public CompanionAction getCurrentAction() {
        return actionQueue.getCurrentAction();
    }

    /**
     * True while an unfinished action of that class is the current one.
     */
    public boolean isDoing(Class<? extends CompanionAction> actionClass) {
        CompanionAction action = getCurrentAction();
        // The completed check keeps a finished action that is still current from counting as in
        // progress.
        return action != null && !action.completed && actionClass.isInstance(action);
    }

    /**
     * Throws up to count of the item from its inventory toward its player.
     */
    public void dropItem(String itemId, int count) {
        // Unknown or malformed ids give null, which skips removal and falls through to the
        // not-found event.
        Item item = itemFromId(itemId);
        List<ItemStack> dropped = new ArrayList<>();
        if (item != null) {
            inventoryLogger.runSilently(inventory, () -> {
                int left = count;
                // Scans all 59 slots in order, armour and hand included. split shrinks the live
                // stack and setItem writes it back. Example: count 10 with 6 in slot 0 and 8 in
                // slot 3 takes all 6, then 4, leaving 4 in slot 3.
                for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
                    ItemStack stack = inventory.getItem(slot);
                    if (stack.is(item)) {
                        ItemStack taken = stack.split(left);
                        left -= taken.getCount();
                        dropped.add(taken);
                        inventory.setItem(slot, stack);
                    }
                }
            });
            // Mirrored because the scan may have emptied a worn or held slot.
            mirrorEquipment();
        }
        if (dropped.isEmpty()) {
            EventSender.sendCompanionSelfEvent(this, "can't find any", itemId + " in your inventory", 100);
            return;
        }

        // The total sums all thrown stacks, but the event names the item from the first stack
        // only.
        int total = 0;
        for (ItemStack stack : dropped) {
            total += stack.getCount();
            ItemEntity itemEntity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
            if (boundPlayer != null) {
                // Thrown so it lands half a block short of the player (motion slows to 0.6 a
                // tick, so an item travels 2.5 times its starting speed).
                double dx = boundPlayer.getX() - getX();
                double dz = boundPlayer.getZ() - getZ();
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > 0.5) {
                    // Example: at distance 5.5, speed is 5 / 2.5 / 5.5, about 0.364, so the
                    // horizontal motion has length 2.0 and carries about 5 blocks. At 0.5 or
                    // closer the item just drops with the default motion.
                    double speed = (distance - 0.5) / 2.5 / distance;
                    itemEntity.setDeltaMovement(dx * speed, 0.2, dz * speed);
                }
            }
            level().addFreshEntity(itemEntity);
        }
        swing(InteractionHand.MAIN_HAND);
        EventSender.sendCompanionSelfEvent(this, "gave the player", total + " " + dropped.get(0).getHoverName().getString(), 1);
    }

    /**
     * Places the block of the item at "[x,y,z]", taking it from the inventory unless
     * allowAIFreeBuild is on.
     */
    public void PlaceBlock(String itemId, String location) {
        // A malformed location returns here with no event; parseLocation only logs it.
        double[] coordinates = parseLocation(location);
        if (coordinates == null) {
            return;
        }
        // containing floors each coordinate, so "[1.7,64,-0.2]" targets block 1, 64, -1.
        BlockPos pos = BlockPos.containing(coordinates[0], coordinates[1], coordinates[2]);
        // Unknown ids and items that place no block give the same not-found event.
        if (!(itemFromId(itemId) instanceof BlockItem blockItem)) {
            EventSender.sendCompanionSelfEvent(this, "can't find any", itemId + " blocks to place", 100);
            return;
        }
        // Only air counts as free, so water or plants also block placement.
        if (!level().getBlockState(pos).isAir()) {
            EventSender.sendCompanionSelfEvent(this, "are trying to place a block", "at " + location + " but something is already there", 100);
            return;
        }
        // The game rule is read on every call, so a change applies to the next placement.
        boolean freeBuild = ((ServerLevel) level()).getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD).get();
        if (!freeBuild) {
            if (countInInventory(blockItem) == 0) {
                EventSender.sendCompanionSelfEvent(this, "are missing", "1 " + blockItem.getBlock().getName().getString() + " to place", 100);
                return;
            }
            // Takes exactly one block, checking the hand first, through removeBlocksFromInventory,
            // which also re-mirrors equipment.
            removeBlocksFromInventory(Map.of(blockItem.getBlock(), 1));
        }

        // Always the block's default state, so orientation and other properties are not chosen.
        BlockState state = blockItem.getBlock().defaultBlockState();
        getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        swing(InteractionHand.MAIN_HAND);
        level().setBlock(pos, state, Block.UPDATE_ALL);
        SoundType soundType = state.getSoundType();
        // A null player plays the sound to everyone nearby.
        level().playSound(null, pos, soundType.getPlaceSound(), SoundSource.BLOCKS, soundType.getVolume(), soundType.getPitch());
    }

    public void teleport(String location) {
        double[] coordinates = parseLocation(location);
        if (coordinates != null) {
            teleportTo(coordinates[0], coordinates[1], coordinates[2]);
        }
    }

    /**
     * Teleports the companion to its player.
     */
    public void teleportPlayer() {
        if (boundPlayer != null) {
            getNavigation().stop();
            // Navigation is stopped first so the old path is not carried on from the new position.
            teleportTo(boundPlayer.getX(), boundPlayer.getY(), boundPlayer.getZ());
        }
    }

    /**
     * Lies down in the nearest free bed within 8 blocks.
     */
    public void trySleep() {
        BlockPos bed = findFreeBed();
        if (bed == null) {
            EventSender.sendCompanionSelfEvent(this, "can't find any", "free beds nearby to sleep in", 100);
            return;
        }
        getNavigation().stop();
        startSleeping(bed);
    }

    /**
     * Compares squared distance to the starting block. The test is strict, so on a tie the first
     * bed found in dx, dy, dz order wins. Either half of a bed can be returned, since both halves
     * are BedBlocks.
     */
    private BlockPos findFreeBed() {
        BlockPos origin = blockPosition();
        BlockPos closest = null;
        for (int dx = -BED_SEARCH_RADIUS; dx <= BED_SEARCH_RADIUS; dx++) {
            for (int dy = -BED_SEARCH_RADIUS; dy <= BED_SEARCH_RADIUS; dy++) {
                for (int dz = -BED_SEARCH_RADIUS; dz <= BED_SEARCH_RADIUS; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (level().getBlockState(pos).getBlock() instanceof BedBlock && !isBedOccupied(pos)
                            && (closest == null || pos.distSqr(origin) < closest.distSqr(origin))) {
                        closest = pos;
                    }
                }
            }
        }
        return closest;
    }

    private boolean isBedOccupied(BlockPos bed) {
        // A bed counts as taken when any sleeping living entity overlaps the bed block widened
        // half a block sideways.
        return !level().getEntitiesOfClass(LivingEntity.class, new AABB(bed).inflate(0.5, 0.0, 0.5), LivingEntity::isSleeping).isEmpty();
    }

    public void hitPlayer() {
        if (boundPlayer == null) {
            return;
        }
        swing(InteractionHand.MAIN_HAND);
        // Deals the companion's current attack-damage value through a mob-attack damage source.
        boundPlayer.hurtServer((ServerLevel) level(), damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /**
     * Drinks a potion whose name contains the given one ("healing", "minecraft:healing" or
     * "Potion of Healing").
     */
    public void drinkPotion(String name) {
        // "minecraft:strong_healing" becomes "strong healing". A name with no colon is kept whole,
        // because indexOf gives -1 and substring(0) returns everything.
        String wanted = name.substring(name.indexOf(':') + 1).replace('_', ' ').toLowerCase();
        // Matches the displayed name, hand slot first, so the first matching slot wins even if a
        // better potion sits later.
        int slot = findSlot(stack -> stack.has(DataComponents.POTION_CONTENTS)
                && stack.getHoverName().getString().toLowerCase().contains(wanted));
        if (slot < 0) {
            EventSender.sendCompanionSelfEvent(this, "can't find any", name + " potions in your inventory", 100);
            return;
        }
        consume(slot);
    }

    public void eatFood() {
        // Eats the first stack with a FOOD component, hand slot first.
        int slot = findSlot(stack -> stack.has(DataComponents.FOOD));
        if (slot < 0) {
            EventSender.sendCompanionSelfEvent(this, "can't find any", "food in your inventory", 100);
            return;
        }
        consume(slot);
    }

    public void Jump() {
        // Only asks the jump goal; the jump itself happens through that goal.
        jumpGoal.triggerJump();
    }

    public void performJump() {
        jumpFromGround();
    }

    public boolean isJumping() {
        // Counts as jumping whenever it is off the ground, so falling counts too.
        return !onGround();
    }

    /**
     * Picks up the items lying within 6 blocks for the given number of seconds.
     */
    public void enableVacuumMode(int seconds) {
        // Taking the max never shortens a running window: asking for 10 seconds with 150 ticks
        // left gives 200, while asking for 5 seconds keeps 150.
        vacuumTicks = Math.max(vacuumTicks, seconds * 20);
    }

    private void pickUpNearbyItems() {
        for (ItemEntity itemEntity : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(VACUUM_RADIUS))) {
            ItemStack stack = itemEntity.getItem();
            int before = stack.getCount();
            String name = stack.getHoverName().getString();
            // The item entity's stack is changed in place, so whatever fits is removed from the
            // ground item directly.
            inventoryLogger.runSilently(inventory, () -> addToStorage(stack));
            // A partial pickup still reports what was taken; the rest stays on the ground.
            if (stack.getCount() < before) {
                EventSender.sendCompanionSelfEvent(this, "picked up item", (before - stack.getCount()) + " " + name, 1);
            }
            if (stack.isEmpty()) {
                // Discarded only once every item has been taken.
                itemEntity.remove(RemovalReason.DISCARDED);
            }
        }
    }

    // ------- Equipment -------

    /**
     * Wears the best piece the storage holds for each armour slot, by armour value.
     */
    public void equipBestArmor() {
        inventoryLogger.runSilently(inventory, () -> {
            for (int i = 0; i < ARMOUR_SLOTS.length; i++) {
                EquipmentSlot armourSlot = ARMOUR_SLOTS[i];
                int best = -1;
                // The worn piece is the baseline, so a stored piece must be strictly better to
                // replace it, and the swap puts the worn piece into that storage slot. Example:
                // worn 2 against stored 6 swaps; equal values keep the worn one.
                double bestArmour = armourValue(inventory.getItem(STORAGE_SLOTS + i), armourSlot);
                for (int slot = 0; slot < STORAGE_SLOTS; slot++) {
                    ItemStack stack = inventory.getItem(slot);
                    Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
                    // The equippable slot must match, so a piece's armour value is only compared
                    // for the slot it fits.
                    if (equippable != null && equippable.slot() == armourSlot && armourValue(stack, armourSlot) > bestArmour) {
                        best = slot;
                        bestArmour = armourValue(stack, armourSlot);
                    }
                }
                if (best >= 0) {
                    swapSlots(best, STORAGE_SLOTS + i);
                }
            }
        });
        mirrorEquipment();
    }

    /**
     * Holds the weapon with the most attack damage and returns it, or null when it has none.
     */
    public ItemStack equipBestWeapon() {
        int best = -1;
        // Starting below zero lets a weapon with no damage modifier still be chosen.
        double bestDamage = -1;
        // The hand is checked first and later slots must be strictly better, so the held weapon
        // wins ties.
        for (int slot : handFirstSlots()) {
            ItemStack stack = inventory.getItem(slot);
            double damage = modifier(stack, Attributes.ATTACK_DAMAGE, EquipmentSlot.MAINHAND);
            if (stack.has(DataComponents.WEAPON) && damage > bestDamage) {
                best = slot;
                bestDamage = damage;
            }
        }
        if (best < 0) {
            return null;
        }
        moveToHand(best);
        // Returns the stack now in the hand slot after the move.
        return inventory.getItem(HAND_SLOT);
    }

    /**
     * Holds the fastest tool for the block, preferring one that gets its drops.
     */
    public void equipBestTool(Block block) {
        BlockState state = block.defaultBlockState();
        int best = -1;
        // 1.0 is the plain destroy speed of a stack that does not speed up the block, so a chosen
        // tool must be faster than that.
        float bestScore = 1.0F;
        for (int slot : handFirstSlots()) {
            ItemStack stack = inventory.getItem(slot);
            float speed = stack.getDestroySpeed(state);
            // The 100 bonus ranks any tool that gets drops above any that doesn't: a correct
            // speed-2 tool scores 102 and beats an incorrect speed-12 one at 12.
            float score = speed + (stack.isCorrectToolForDrops(state) ? 100.0F : 0.0F);
            if (stack.has(DataComponents.TOOL) && speed > 1.0F && score > bestScore) {
                best = slot;
                bestScore = score;
            }
        }
        // With no qualifying tool, the hand is left as it is.
        if (best >= 0) {
            moveToHand(best);
        }
    }

    /**
     * Puts the held item back into storage when there is room.
     */
    public void emptyMainHand() {
        ItemStack held = inventory.getItem(HAND_SLOT);
        // findSlot checks the hand first, and the hand is full whenever the swap can happen, so
        // free is the first empty storage slot. The range test rules out 58, and with full storage
        // the item stays held.
        int free = findSlot(ItemStack::isEmpty);
        if (!held.isEmpty() && free >= 0 && free < STORAGE_SLOTS) {
            inventoryLogger.runSilently(inventory, () -> swapSlots(free, HAND_SLOT));
        }
        mirrorEquipment();
    }

    // ------- Building -------

    /**
     * What the inventory lacks for the structure, as "2 Oak Planks, 1 Glass"; "" when nothing.
     */
    public String getMissingBlocks(String structureId) {
        List<String> missing = new ArrayList<>();
        // Totals come from StructureHelper on every call and are compared against hand and storage
        // counts, without armour. Example: needs 5 planks and holds 3, giving "2 Oak Planks".
        for (Map.Entry<Block, Integer> needed : StructureHelper.getBlockList((ServerLevel) level(), structureId).entrySet()) {
            int lacking = needed.getValue() - countInInventory(needed.getKey().asItem());
            if (lacking > 0) {
                missing.add(lacking + " " + needed.getKey().getName().getString());
            }
        }
        // An empty list joins to "".
        return String.join(", ", missing);
    }

    public void removeBlocksFromInventory(Map<Block, Integer> blocks) {
        inventoryLogger.runSilently(inventory, () -> {
            for (Map.Entry<Block, Integer> entry : blocks.entrySet()) {
                // Takes from the hand first, then storage in order, until the entry's count is
                // met; a shortfall ends the loop without any event.
                int left = entry.getValue();
                for (int slot : handFirstSlots()) {
                    ItemStack stack = inventory.getItem(slot);
                    if (left > 0 && stack.is(entry.getKey().asItem())) {
                        left -= stack.split(left).getCount();
                        inventory.setItem(slot, stack);
                    }
                }
            }
        });
        mirrorEquipment();
    }

    // ------- Looking -------

    public void setLookTarget(LivingEntity target) {
        lookTarget = target;
    }

    public LivingEntity getLookTarget() {
        return lookTarget;
    }

    public void clearLookTarget() {
        lookTarget = null;
    }

    // ------- Interaction, damage and death -------

    /**
     * An empty hand opens the companion's inventory.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Any held item defers to the default mob handling.
        if (!player.getItemInHand(hand).isEmpty()) {
            return super.mobInteract(player, hand);
        }
        if (!level().isClientSide) {
            // The entity id tells the client's menu factory which companion this is.
            ((ServerPlayer) player).openMenu(new SimpleMenuProvider(
                    (id, playerInventory, p) -> new CompanionInventoryMenu(id, playerInventory, inventory, this),
                    Component.literal(displayName)), buf -> buf.writeVarInt(getId()));
        }
        // SUCCESS is returned on both sides, so the client also treats the click as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) {
            // Only damage that actually applied produces an event; with no causing entity, the
            // damage type's message id is named instead.
            String attacker = source.getEntity() != null ? source.getEntity().getName().getString() : source.getMsgId();
            EventSender.sendCompanionSelfEvent(this, "were hurt by", attacker, 100);
        }
        return hurt;
    }

    /**
     * The companion does not stay dead: it comes back at its spawn point with full health and
     * its inventory.
     */
    @Override
    public void die(DamageSource source) {
        LOGGER.info("{} died to {}, respawning", displayName, source.getMsgId());
        // The superclass death handling is never called, so the entity stays in the world. The
        // queue is cleared and health restored before the move.
        actionQueue.failCurrentClear();
        setHealth(getMaxHealth());
        BlockPos respawn = spawnPoint != null ? spawnPoint : blockPosition();
        // Centred on the block horizontally; Y is used as stored.
        teleportTo(respawn.getX() + 0.5, respawn.getY(), respawn.getZ() + 0.5);
        EventSender.sendCompanionSelfEvent(this, "You Respawned", "", 100);
    }

    // ------- Saved data -------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Objects.toString guards public fields that other code may have set to null.
        output.putString("DisplayName", Objects.toString(displayName, ""));
        output.putString("VoiceID", Objects.toString(voiceID, ""));
        output.putString("Personality", Objects.toString(personality, ""));
        output.putString("Texture", textureName);
        output.putString("Mood", Objects.toString(mood, ""));
        output.putString("PlayerName", getPlayerName());
        // True only for the companion whose UUID the registry holds as current.
        output.putBoolean("Current", getUUID().equals(CompanionRegistry.getCurrentCompanionId()));
        if (spawnPoint != null) {
            ValueOutput spawn = output.child("SpawnPoint");
            spawn.putInt("X", spawnPoint.getX());
            spawn.putInt("Y", spawnPoint.getY());
            spawn.putInt("Z", spawnPoint.getZ());
        }
        // Only non-empty slots are written, each with its index, so gaps survive a reload. Each
        // entry holds the slot, the registry id and the count.
        ValueOutput.ValueOutputList items = output.childrenList("Inventory");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                ValueOutput item = items.addChild();
                item.putInt("Slot", slot);
                item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                item.putInt("count", stack.getCount());
            }
        }
    }

    /**
     * The companion that was current when the world was saved becomes the current one again, so
     * the next join rebinds it.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Each key falls back to the field's current value, so a save lacking it keeps the
        // default.
        displayName = input.getStringOr("DisplayName", displayName);
        voiceID = input.getStringOr("VoiceID", voiceID);
        personality = input.getStringOr("Personality", personality);
        textureName = input.getStringOr("Texture", textureName);
        mood = input.getStringOr("Mood", mood);
        playerName = input.getStringOr("PlayerName", playerName);
        // Missing coordinates inside SpawnPoint default to 0, 64, 0.
        input.child("SpawnPoint").ifPresent(spawn -> spawnPoint = new BlockPos(spawn.getIntOr("X", 0), spawn.getIntOr("Y", 64), spawn.getIntOr("Z", 0)));
        // Runs silently so restoring slots produces no player events; slots absent from the list
        // keep their current contents.
        inventoryLogger.runSilently(inventory, () -> {
            for (ValueInput item : input.childrenListOrEmpty("Inventory")) {
                Item savedItem = BuiltInRegistries.ITEM.getValue(ResourceLocation.parse(item.getStringOr("id", "minecraft:air")));
                inventory.setItem(item.getIntOr("Slot", 0), new ItemStack(savedItem, item.getIntOr("count", 1)));
            }
        });
        // Mirrored after loading so restored armour and the held item are worn again.
        mirrorEquipment();
        if (input.getBooleanOr("Current", false)) {
            CompanionRegistry.setCurrentCompanion(this);
        }
    }

    // ------- Inventory helpers -------

    private static Item itemFromId(String itemId) {
        try {
            ResourceLocation id = ResourceLocation.parse(itemId);
            // The key is checked first, so a well-formed but unknown id yields null.
            return BuiltInRegistries.ITEM.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        } catch (ResourceLocationException e) {
            LOGGER.info("Unknown item {}", itemId);
            return null;
        }
    }

    /**
     * "[x,y,z]" as three numbers, or null (logged) when it is not that.
     */
    private static double[] parseLocation(String location) {
        // Brackets are stripped anywhere and the rest split on commas: "[1, 64.5, -3]" gives 1,
        // 64.5 and -3. Fewer than three parts or a non-number throws, and the catch below handles
        // both; parts past the third are ignored.
        String[] parts = location.replace("[", "").replace("]", "").split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim())};
        } catch (RuntimeException e) {
            LOGGER.info("Bad location {}", location);
            return null;
        }
    }

    /**
     * A new 55-entry array on every call: hand slot 58, then storage 0-53. Every scan that uses it
     * skips the armour slots.
     */
    private static int[] handFirstSlots() {
        int[] slots = new int[STORAGE_SLOTS + 1];
        slots[0] = HAND_SLOT;
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            slots[i + 1] = i;
        }
        return slots;
    }

    /**
     * What the item adds to the attribute when worn or held in the slot.
     */
    private static double modifier(ItemStack stack, Holder<Attribute> attribute, EquipmentSlot slot) {
        // A one-element array lets the lambda add to the total. Every modifier on that slot for
        // that attribute adds its amount as a plain number.
        double[] total = {0.0};
        stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (modified, modifier) -> {
            if (modified.equals(attribute)) {
                total[0] += modifier.amount();
            }
        });
        return total[0];
    }

    private static double armourValue(ItemStack stack, EquipmentSlot slot) {
        return modifier(stack, Attributes.ARMOR, slot);
    }

    /**
     * Returns the first match in hand-first order, or -1 when nothing matches.
     */
    private int findSlot(Predicate<ItemStack> matches) {
        for (int slot : handFirstSlots()) {
            if (matches.test(inventory.getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }

    private int countInInventory(Item item) {
        int count = 0;
        for (int slot : handFirstSlots()) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private void consume(int slot) {
        // finishUsingItem returns what is left after use, such as a smaller stack or an empty
        // bottle, and that is written back into the same slot.
        inventoryLogger.runSilently(inventory, () -> inventory.setItem(slot, inventory.getItem(slot).finishUsingItem(level(), this)));
        mirrorEquipment();
    }

    private void moveToHand(int slot) {
        // Moving from the hand to itself is skipped, but equipment is mirrored either way.
        if (slot != HAND_SLOT) {
            inventoryLogger.runSilently(inventory, () -> swapSlots(slot, HAND_SLOT));
        }
        mirrorEquipment();
    }

    private void swapSlots(int a, int b) {
        // The first stack is held before slot a is overwritten.
        ItemStack first = inventory.getItem(a);
        inventory.setItem(a, inventory.getItem(b));
        inventory.setItem(b, first);
    }

    /**
     * Merges into storage stacks of the same item, then fills empty storage slots; the stack
     * keeps what did not fit.
     */
    private void addToStorage(ItemStack stack) {
        // Pass 0 tops up matching stacks; pass 1 puts the remainder whole into the first empty
        // storage slot. Example: 40 cobblestone with 60 in slot 2 moves 4 in pass 0, then 36 into
        // the first empty slot.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < STORAGE_SLOTS && !stack.isEmpty(); slot++) {
                ItemStack stored = inventory.getItem(slot);
                if (pass == 0 && !stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, stack)) {
                    // The stored stack is replaced with a grown copy rather than grown in place.
                    int moved = Math.min(stack.getCount(), stored.getMaxStackSize() - stored.getCount());
                    inventory.setItem(slot, stored.copyWithCount(stored.getCount() + moved));
                    stack.shrink(moved);
                } else if (pass == 1 && stored.isEmpty()) {
                    // Splitting the full count empties the source stack, which ends both loops.
                    inventory.setItem(slot, stack.split(stack.getCount()));
                }
            }
        }
    }

    /**
     * Wears and holds what the armour and hand slots hold.
     */
    private void mirrorEquipment() {
        // Called after each silent change that may touch slots 54-58; pickup skips it because it
        // only fills storage.
        for (int i = 0; i < ARMOUR_SLOTS.length; i++) {
            setItemSlot(ARMOUR_SLOTS[i], inventory.getItem(STORAGE_SLOTS + i));
        }
        setItemSlot(EquipmentSlot.MAINHAND, inventory.getItem(HAND_SLOT));
    }
}

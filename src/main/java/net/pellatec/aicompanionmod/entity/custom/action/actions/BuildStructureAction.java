/*
 * Sets up a structure build in front of the companion. Unless the free-build game rule is on, the
 * action first fails if the companion lacks materials. Otherwise it records the structure origin
 * one block ahead in the companion's facing direction and fills the companion's build queue.
 * generateBuildQueue reads a compressed structure NBT file, maps its palette and block entries
 * into world positions, and orders them bottom layer first. On end the build queue and off hand
 * are cleared, and success or failure is reported.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellatec.aicompanionmod.AiCompanionMod;
import net.pellatec.aicompanionmod.EventSender;
import net.pellatec.aicompanionmod.ModConfig;
import net.pellatec.aicompanionmod.entity.custom.CompanionEntity;
import net.pellatec.aicompanionmod.entity.custom.action.BuildingBlock;
import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.fml.loading.FMLPaths;

public class BuildStructureAction extends CompanionAction {
    /**
     * Names a file under the game directory's aicompanionmod/structures folder, without the ".nbt"
     * extension.
     */
    private String structureID;

    public BuildStructureAction(String structureID){
        this.structureID = structureID;
    }

    @Override
    public void onStart(CompanionEntity companion) {

        ServerLevel level = (ServerLevel) companion.level();
        GameRules.BooleanValue allowFreeBuild = level.getGameRules().getRule(AiCompanionMod.ALLOW_AI_FREE_BUILD);

        //Check if we have enough blocks if free build isnt enabled
        if(!allowFreeBuild.get())
        {
            //Fail if any materials are missing
            String missingBlocks = companion.getMissingBlocks(structureID);
            // An empty string means nothing is missing; any other text is put directly into the
            // event message.
            if (!missingBlocks.equals("")) {
                EventSender.sendCompanionSelfEvent(companion, "are missing", missingBlocks + " to build this structure", 100);
                completeActionFail();
                return;
            }
        }

        SendMessage(companion, "Alright.. Let's see..");

        //Get the structure info
        companion.structureOrigin = companion.blockPosition().relative(companion.getDirection());
        // Example: a companion at (10,64,10) facing north gets origin (10,64,9), and local block
        // (2,0,1) is then placed at (12,64,10).
        companion.buildQueue = generateBuildQueue(structureID, companion.level(), companion.structureOrigin);
    }

    @Override
    public void onEnd(CompanionEntity companion) {
        // Only a build that succeeded reports finishing; onFail still runs via super.
        companion.buildQueue.clear();
        if (successful) {
            SendMessage(companion, "And.. Done!");
            EventSender.sendCompanionSelfEvent(companion, "finished building", "the structure", 100);
        }
        // Emptied after every build, successful or not.
        companion.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        super.onEnd(companion);
    }

    private void SendMessage(CompanionEntity companion, String message) {
        //Return if message is empty
        if(message.equals("")){
            // Empty messages produce neither chat nor speech.
            return;
        }

        //Send message to chat and player
        MinecraftServer server = companion.getServer();
        if(server != null){
            // Chat sending is scheduled on the server thread; each online player sees "<name>
            // message".
            server.execute(() -> {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    player.sendSystemMessage(Component.literal(String.format("<%s> %s", companion.getCompanionName(), message)));
                }
            });
        }

        // Speech runs whether or not a server was found for chat.
        if (ModConfig.getTTSEnabled()) {
            AiCompanionMod.ttsProvider.streamTextToSpeech(message, companion.streamer, companion.voiceID);
        }
    }

    /**
     * Returns an empty list when the path leaves the structures folder or the file cannot be read;
     * otherwise returns non-air blocks in build order, at world positions offset from location.
     */
    public static List<BuildingBlock> generateBuildQueue(String structureId, Level level, BlockPos location) {
        List<BuildingBlock> buildQueue = new ArrayList<>();

        // Load .nbt file from structures folder
        Path structuresDir = FMLPaths.GAMEDIR.get()
                .resolve("aicompanionmod")
                .resolve("structures");
        Path structurePath = structuresDir.resolve(structureId + ".nbt");

        // Normalizing resolves "..", so an id like "../x" points at aicompanionmod/x.nbt, fails
        // this prefix check and yields an empty list.
        if (!structurePath.toAbsolutePath().normalize().startsWith(structuresDir.toAbsolutePath().normalize())) {
            System.err.println("Failed to load structure: " + structurePath);
            return buildQueue; // empty list fallback
        }

        CompoundTag structureNbt;
        try {
            // unlimitedHeap places no size cap on the decoded tag.
            structureNbt = NbtIo.readCompressed(structurePath,NbtAccounter.unlimitedHeap());
            System.out.println(structureNbt);
        } catch (IOException e) {
            System.err.println("Failed to load structure: " + structurePath);
            e.printStackTrace();
            return buildQueue; // empty list fallback
        }

        // Read size
        ListTag sizeArray = structureNbt.getListOrEmpty("size");
        // Missing size entries default to 0, and a zero dimension makes the ordering loops below
        // add nothing.
        int sizeX = sizeArray.getIntOr(0, 0);
        int sizeY = sizeArray.getIntOr(1, 0);
        int sizeZ = sizeArray.getIntOr(2, 0);

        // Read palette
        ListTag paletteTags = structureNbt.getListOrEmpty("palette");
        List<BlockState> palette = new ArrayList<>();
        for (Tag tag : paletteTags) {
            // Palette order is kept so that the integer "state" of each block indexes this list; a
            // non-compound entry would throw a ClassCastException.
            palette.add(NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), (CompoundTag) tag));
        }

        // Map of local relative positions -> BlockState
        Map<BlockPos, BlockState> blockMap = new HashMap<>();

        // Read blocks
        ListTag blocksTag = structureNbt.getListOrEmpty("blocks");
        for (Tag tag : blocksTag) {
            CompoundTag blockTag = (CompoundTag) tag;

            ListTag posTags = blockTag.getListOrEmpty("pos");

            BlockPos pos = new BlockPos(
                    posTags.getIntOr(0, 0),
                    posTags.getIntOr(1, 0),
                    posTags.getIntOr(2, 0)
            );

            int stateIndex = blockTag.getIntOr("state", 0);
            // A missing "state" falls back to index 0; an index beyond the palette, or an empty
            // palette, throws an IndexOutOfBoundsException.
            BlockState state = palette.get(stateIndex);

            //Skip upper parts of beds, doors, etc.
            if((state.getBlock() instanceof BedBlock) && state.getValue(BedBlock.PART) == BedPart.HEAD){
                // Beds keep only their FOOT entry, and doors and tall plants only their LOWER
                // half, so each two-block piece is queued once.
                continue;
            }else if((state.getBlock() instanceof DoorBlock) && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER){
                continue;
            }else if((state.getBlock() instanceof DoublePlantBlock) && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER){
                continue;
            }

            //Convert Double chests to single chests
            if(state.getBlock() instanceof ChestBlock){
                // Every chest is forced to SINGLE, so chests from a double chest are each queued
                // as standalone chests.
                state = state.setValue(ChestBlock.TYPE, ChestType.SINGLE);
            }

            // A later entry at the same local position overwrites an earlier one.
            blockMap.put(pos, state);
        }

        //Generate build queue layer by layer, zig zagging along x on each row
        for (int y = 0; y < sizeY; y++) {
            // Layers go from y=0 upward and rows along z. For example, with sizeX=3, row z=0 runs
            // x 0,1,2 and row z=1 runs x 2,1,0, so consecutive blocks stay adjacent.
            for (int z = 0; z < sizeZ; z++) {
                boolean reverse = (z% 2 == 1);

                if(!reverse){
                    for (int x = 0; x < sizeX; x++) {
                        BlockPos pos = new BlockPos(location.getX() + x, location.getY() + y, location.getZ() + z);
                        // Entries positioned outside the declared size are never reached, and
                        // empty or air positions are skipped.
                        BlockState state = blockMap.get(new BlockPos(x, y, z));

                        if(state != null){
                            if(!state.isAir()) {
                                buildQueue.add(new BuildingBlock(pos, state));
                            }
                        }
                    }
                }else{
                    for (int x = sizeX - 1; x >= 0; x--) {
                        BlockPos pos = new BlockPos(location.getX() + x, location.getY() + y, location.getZ() + z);
                        BlockState state = blockMap.get(new BlockPos(x, y, z));

                        if(state != null) {
                            if(!state.isAir()) {
                                buildQueue.add(new BuildingBlock(pos, state));
                            }
                        }
                    }
                }
            }
        }

        return buildQueue;
    }
}

/*
 * Defines a block that links itself to one neighbouring block, or to every qualifying neighbour,
 * and keeps its contract slots and anti-magnet ward in a ReliquaryBlockEntity. The ATTACH state
 * property chooses the link. The static helpers turn that link into target positions (targets), or
 * work backwards to find the reliquary serving a given machine (reliquaryPosFor, reliquaryFor),
 * with acceptsAllSides deciding which neighbours count in ALL mode. Player interactions change
 * state only on the server: a wrench cycles ATTACH and asks the block entity to re-evaluate its
 * targets, candles and sneaking with an empty hand add and remove slots, and redstone flips the
 * ward. When the block is removed, its contents are dropped and the ward is cleared before the
 * block entity goes away, while client ticks draw particles and play sounds.
 */
package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.GardatecAdvancements;
import com.gardatec.config.GardatecConfig;
import com.gardatec.menu.ReliquaryMenu;
import com.gardatec.network.AntiMagnet;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModTags;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;

/**
 * The reliquary: a block that attaches to one face of a neighbouring block, or to all sides at
 * once, holds candle-unlocked contract slots and can toggle an anti-magnet ward.
 */
public class ReliquaryBlock extends Block implements EntityBlock {

    /**
     * Block codec built by simpleCodec, which only needs the properties constructor.
     */
    public static final MapCodec<ReliquaryBlock> CODEC = simpleCodec(ReliquaryBlock::new);

    /**
     * Which neighbour the reliquary works on: one of the six faces, or ALL, whose dir is null.
     */
    public enum Attach implements StringRepresentable {
        DOWN("down", Direction.DOWN),
        UP("up", Direction.UP),
        NORTH("north", Direction.NORTH),
        SOUTH("south", Direction.SOUTH),
        WEST("west", Direction.WEST),
        EAST("east", Direction.EAST),
        /** Attaches to every adjacent block that qualifies (see {@link #acceptsAllSides}). */
        ALL("all", null);

        private final String name;
        @Nullable public final Direction dir;

        Attach(String name, @Nullable Direction dir) { this.name = name; this.dir = dir; }

        /**
         * Each Direction matches exactly one face constant, and a null argument matches ALL, whose
         * dir is null. Rotate and mirror rely on this to map a turned direction back to a
         * constant.
         */
        public static Attach of(Direction d) {
            for (Attach a : values()) if (a.dir == d) return a;
            return DOWN;
        }

        /** Wrench-cycle DOWN > UP > NORTH > SOUTH > WEST > EAST > ALL > DOWN. */
        public Attach next() {
            // Wraps by ordinal, for example EAST (5) goes to ALL (6), and ALL gives (6 + 1) % 7 =
            // 0, which is DOWN. Reordering the constants changes the wrench cycle.
            Attach[] v = values();
            return v[(ordinal() + 1) % v.length];
        }

        @Override
        public String getSerializedName() { return name; }
    }

    /**
     * Reuses the horizontal facing property, so the book can only turn around the vertical axis,
     * while ATTACH also covers up and down.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** Book model variant (0..4). */
    public static final IntegerProperty BOOK = IntegerProperty.create("book", 0, 4);
    /** Cover ornamentation variant (0..4). */
    public static final IntegerProperty COVER = IntegerProperty.create("cover", 0, 4);
    /**
     * Serialised through getSerializedName, so the lowercase names are the values stored in block
     * state data.
     */
    public static final EnumProperty<Attach> ATTACH = EnumProperty.create("attach", Attach.class);

    /** Shape boxes for a reliquary attached downward, rotated for the other attach faces. */
    private static final double[][] BOXES_DOWN = {
            {2, 0, 2, 14, 2, 14},   // base plinth
            {4, 2, 4, 12, 10, 12},  // reliquary body
            {7, 10, 7, 9, 16, 9},   // spire
    };

    /**
     * Precomputed shape per ATTACH value, filled once in the static block below and only read by
     * getShape.
     */
    private static final Map<Attach, VoxelShape> SHAPES = new EnumMap<>(Attach.class);
    static {
        for (Attach a : Attach.values()) {
            // ALL has no direction to rotate toward, so it gets its own fixed box. It must be
            // skipped before rotatedBox, whose switch cannot take a null direction.
            if (a == Attach.ALL) {
                SHAPES.put(a, Block.box(1, 0, 1, 15, 14, 15));
                continue;
            }
            VoxelShape shape = Shapes.empty();
            // Each baseline box is rotated separately and the results are unioned, then optimize
            // merges them into a simpler shape.
            for (double[] b : BOXES_DOWN) shape = Shapes.or(shape, rotatedBox(b, a.dir));
            SHAPES.put(a, shape.optimize());
        }
    }

    /** Rotate a box from the downward-attached baseline so it attaches toward {@code toward}. */
    private static VoxelShape rotatedBox(double[] b, Direction toward) {
        // Bounds start inverted (min at 16, max at 0), so the first corner sets them and later
        // corners only widen them.
        double minX = 16, minY = 16, minZ = 16, maxX = 0, maxY = 0, maxZ = 0;
        // The three bits of i choose min or max on each axis, so the loop visits all 8 corners of
        // the box.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? b[0] : b[3];
            double y = (i & 2) == 0 ? b[1] : b[4];
            double z = (i & 4) == 0 ? b[2] : b[5];
            // Remaps a corner in block pixels (0..16). The downward base sits at y 0, and each
            // case moves that face against the attached side, for example NORTH sends y to z, so
            // the plinth lands at z 0..2.
            double[] p = switch (toward) {
                case DOWN -> new double[]{x, y, z};
                // Worked example: the plinth {2,0,2,14,2,14} becomes y 14..16 and z 2..14, so it
                // hangs from the ceiling, and the spire ends up at y 0..6.
                case UP -> new double[]{x, 16 - y, 16 - z};
                case NORTH -> new double[]{x, 16 - z, y};
                case SOUTH -> new double[]{x, z, 16 - y};
                case WEST -> new double[]{y, x, z};
                // EAST sends the old y to 16 - y, which puts the plinth at x 14..16, against the
                // east neighbour.
                case EAST -> new double[]{16 - y, x, z};
            };
            minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]); minZ = Math.min(minZ, p[2]);
            maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]); maxZ = Math.max(maxZ, p[2]);
        }
        // Taking the bounds of all transformed corners rebuilds an axis-aligned box whatever the
        // mapping does to the order of min and max.
        return Block.box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * The positions a reliquary at {@code pos} works on: its one attached neighbour, or — for
     * {@link Attach#ALL} — every neighbour accepted by {@link #acceptsAllSides}.
     */
    public static List<BlockPos> targets(LevelReader level, BlockPos pos, BlockState state) {
        // A face reliquary always yields exactly one position, even if that neighbour is air or
        // unloaded.
        Attach a = state.getValue(ATTACH);
        // Returns an immutable single-element list, while the ALL branch returns a mutable list
        // that can be empty.
        if (a != Attach.ALL) return List.of(pos.relative(a.dir));
        List<BlockPos> out = new ArrayList<>(6);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (acceptsAllSides(level, n)) out.add(n);
        }
        return out;
    }

    /** "All sides" detection (see {@link #targets}): loaded, not air, not another reliquary /
     *  scrying font / antenna / liquid, not tagged "never pooled" or "reliquary ignores", and
     *  either a crafting table or a block entity exposing an item / fluid / energy capability
     *  unsided or on any side.
     *
     *  <p>Chests, barrels and shulker boxes are never accepted. */
    public static boolean acceptsAllSides(LevelReader reader, BlockPos pos) {
        // Any reader that is not a full Level is rejected, because capability lookups need a
        // Level. Unloaded positions are also skipped, so their chunks are not loaded by this
        // check.
        if (!(reader instanceof Level level) || !level.isLoaded(pos)) return false;
        BlockState st = level.getBlockState(pos);
        if (st.isAir()
                || st.getBlock() instanceof ReliquaryBlock
                || st.getBlock() instanceof ScryingFontBlock
                || st.getBlock() instanceof TarAntennaBlock
                || st.getBlock() instanceof TransientAntennaBlock
                || st.getBlock() instanceof LiquidBlock) return false;
        // These two tags let data packs exclude blocks that would otherwise pass the capability
        // test.
        if (st.is(ModTags.NEVER_POOLED) || st.is(ModTags.RELIQUARY_IGNORES)) return false;
        // Crafting tables are accepted even without a block entity or capability, so this check
        // must stay ahead of the block entity test.
        if (st.is(Tags.Blocks.PLAYER_WORKSTATIONS_CRAFTING_TABLES)) return true;
        // The block entity is fetched only when the state declares one. A null result, or a chest,
        // barrel or shulker box, rejects the position even if it exposes an item capability.
        BlockEntity be = st.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        if (be == null || be instanceof ChestBlockEntity || be instanceof BarrelBlockEntity
                || be instanceof ShulkerBoxBlockEntity) return false;
        // Unsided capability access first, then each of the six sides.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, st, be, null) != null
                || level.getCapability(Capabilities.FluidHandler.BLOCK, pos, st, be, null) != null
                || level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, st, be, null) != null) return true;
        // Runs only when no unsided capability was found. The first side exposing any of the three
        // capabilities returns true.
        for (Direction d : Direction.values()) {
            if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, st, be, d) != null
                    || level.getCapability(Capabilities.FluidHandler.BLOCK, pos, st, be, d) != null
                    || level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, st, be, d) != null)
                return true;
        }
        return false;
    }

    /** First adjacent reliquary serving the block at {@code machinePos}: a face reliquary
     *  attached toward it, or an "all sides" reliquary that accepts it. Null if none. */
    @Nullable
    public static BlockPos reliquaryPosFor(Level level, BlockPos machinePos) {
        // Neighbours are scanned in SEARCH order, so when several reliquaries qualify, the one
        // above the machine wins, then below, then the horizontal sides.
        for (Direction d : SEARCH) {
            BlockPos p = machinePos.relative(d);
            // Unloaded neighbours are skipped rather than read.
            if (!level.isLoaded(p)) continue;
            BlockState st = level.getBlockState(p);
            if (!(st.getBlock() instanceof ReliquaryBlock)) continue;
            Attach att = st.getValue(ATTACH);
            // A face reliquary found in direction d matches only if it points back at the machine.
            // For example, one above the machine (d = UP) must be attached DOWN. An ALL reliquary
            // matches whenever it would accept the machine itself.
            boolean matches = (att == Attach.ALL)
                    ? acceptsAllSides(level, machinePos)
                    : att.dir == d.getOpposite();
            if (matches) return p;
        }
        return null;
    }

    /** Neighbour search order for {@link #reliquaryPosFor}. */
    private static final Direction[] SEARCH = {Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST};

    /** The reliquary block entity at {@link #reliquaryPosFor}, or null if there is none. */
    @Nullable
    public static ReliquaryBlockEntity reliquaryFor(Level level, BlockPos machinePos) {
        BlockPos p = reliquaryPosFor(level, machinePos);
        // Null if no reliquary matches, or if the matching position has no ReliquaryBlockEntity.
        return (p != null && level.getBlockEntity(p) instanceof ReliquaryBlockEntity r) ? r : null;
    }

    public ReliquaryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state: facing south, book variant 2, cover 0, attached downward.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.SOUTH).setValue(BOOK, 2).setValue(COVER, 0)
                .setValue(ATTACH, Attach.DOWN));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BOOK, COVER, ATTACH);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Face the player, with a random book and cover variant.
        var random = context.getLevel().random;
        // Attach toward the block that was clicked.
        return defaultBlockState()
                .setValue(ATTACH, Attach.of(context.getClickedFace().getOpposite()))
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(BOOK, random.nextInt(5))
                .setValue(COVER, random.nextInt(5));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Attach a = state.getValue(ATTACH);
        BlockState out = state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        // Rotation turns only horizontal directions, so UP and DOWN stay the same, and ALL (null
        // dir) keeps its value.
        return a.dir == null ? out : out.setValue(ATTACH, Attach.of(rotation.rotate(a.dir)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // FACING and ATTACH are each mirrored along their own axis; UP, DOWN and ALL stay.
        Attach a = state.getValue(ATTACH);
        BlockState out = state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
        return a.dir == null ? out : out.setValue(ATTACH, Attach.of(mirror.mirror(a.dir)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every Attach value has an entry in SHAPES, so this lookup does not return null.
        return SHAPES.get(state.getValue(ATTACH));
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Tickers are handed out only for the reliquary block entity type. Any other type gets
        // null, meaning no ticking.
        if (type != ModBlockEntities.RELIQUARY.get()) return null;
        // The client or server tick routine is chosen once per level side, and the cast is safe
        // because the type was checked above.
        return level.isClientSide
                ? (l, p, s, be) -> ReliquaryBlockEntity.clientTick(l, p, s, (ReliquaryBlockEntity) be)
                : (l, p, s, be) -> ReliquaryBlockEntity.serverTick(l, p, s, (ReliquaryBlockEntity) be);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReliquaryBlockEntity(pos, state);
    }

    /**
     * Wrench cycles the attach face; a candle unlocks one more contract slot; redstone toggles
     * the anti-magnet ward.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The wrench is checked first, so it takes priority over the candle and redstone branches
        // below.
        if (TransientAntennaBlock.isWrench(stack)) {
            Attach next = state.getValue(ATTACH).next();
            // The state change, sound and message happen only on the server. Both sides still
            // report success, so the client hand swings.
            if (!level.isClientSide) {
                // Only ATTACH changes here, so the block stays the same and onRemove does not drop
                // the contents.
                level.setBlock(pos, state.setValue(ATTACH, next), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.BONE_BLOCK_PLACE, SoundSource.BLOCKS, 0.7F, 1.2F);
                player.displayClientMessage(Component.translatable("message.gardatec.reliquary.attach",
                        Component.translatable("attach.gardatec." + next.getSerializedName())).withStyle(ChatFormatting.DARK_AQUA), true);
                // The attach face changed, so the targets must be re-evaluated.
                if (level.getBlockEntity(pos) instanceof ReliquaryBlockEntity me) me.targetsChanged();
                // The advancement is given whenever the cycle lands on ALL, on the server.
                if (next == Attach.ALL) GardatecAdvancements.award(player, GardatecAdvancements.ALL_SIDES);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Shift + empty hand is handled in useWithoutItem (retract logic).
        if (stack.is(ItemTags.CANDLES)) {
            // When unlockSlot reports false, no candle is taken and the full-slots message is
            // shown instead.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary) {
                if (reliquary.unlockSlot()) {
                    // Creative players (instabuild) keep their candle.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    // Pitch rises with the slot count, for example 4 unlocked slots gives 0.8 + 4
                    // × 0.05 = 1.0.
                    level.playSound(null, pos, SoundEvents.CAKE_ADD_CANDLE, SoundSource.BLOCKS, 1.0F, 0.8F + reliquary.unlocked() * 0.05F);
                    level.playSound(null, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 0.5F, 1.2F);
                    player.displayClientMessage(Component.translatable("message.gardatec.reliquary.slots", reliquary.unlocked(), ReliquaryBlockEntity.CONTRACT_SLOTS)
                            .withStyle(ChatFormatting.GOLD), true);
                    // Checked after each successful unlock, so the advancement fires on reaching
                    // 16 slots and again on any later unlock.
                    if (reliquary.unlocked() >= 16) GardatecAdvancements.award(player, GardatecAdvancements.SIXTEEN_CANDLES);
                } else {
                    player.displayClientMessage(Component.translatable("message.gardatec.reliquary.slots_full")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (stack.is(Items.REDSTONE)) {
            // Anti-magnet toggle.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary) {
                // Toggles first, then reads the new state, so the sound and message describe the
                // state after the change.
                reliquary.toggleAntiMagnet();
                boolean on = reliquary.antiMagnet();
                level.playSound(null, pos, on ? SoundEvents.RESPAWN_ANCHOR_CHARGE : SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                        SoundSource.BLOCKS, 0.5F, 1.4F);
                // The radius is cast to int, so a fractional radius is truncated in the message.
                player.displayClientMessage(Component.translatable(on ? "message.gardatec.anti_magnet.on" : "message.gardatec.anti_magnet.off",
                                (int) AntiMagnet.radius())
                        .withStyle(on ? ChatFormatting.RED : ChatFormatting.GRAY), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item falls through to the default block interaction, which can lead to
        // useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Shift + empty hand: retract one unlocked slot, returning its candle and any contract it
     * held; the last slot can't be retracted. Otherwise opens the reliquary's menu.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Sneaking with an empty hand retracts a slot instead of opening the menu.
        if (player.isSecondaryUseActive()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary) {
                // A null result means no slot can be retracted. An empty stack means the freed
                // slot held no contract, so only the candle comes back.
                ItemStack contract = reliquary.lockSlot();
                if (contract == null) {
                    player.displayClientMessage(Component.translatable("message.gardatec.reliquary.last_slot")
                            .withStyle(ChatFormatting.GRAY), true);
                } else {
                    // The returned candle is always a plain Items.CANDLE, whichever candle was
                    // used to unlock the slot.
                    giveOrDrop(player, new ItemStack(Items.CANDLE));
                    if (!contract.isEmpty()) giveOrDrop(player, contract);
                    level.playSound(null, pos, SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 1.0F, 1.0F);
                    player.displayClientMessage(Component.translatable("message.gardatec.reliquary.slots", reliquary.unlocked(), ReliquaryBlockEntity.CONTRACT_SLOTS)
                            .withStyle(ChatFormatting.GOLD), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Otherwise, right-click opens the reliquary's contract menu (when not sneaking).
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary) {
            // A custom name, when present, replaces the default translated title.
            Component title = reliquary.customName() != null ? reliquary.customName() : TITLE;
            // The custom name is sent to the client along with the menu.
            String name = reliquary.customNameString();
            // Only the server builds the real menu over the block entity's contract inventory. The
            // buffer writer sends extra data for the client copy of the menu.
            player.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new ReliquaryMenu(id, inventory,
                            reliquary.contractInventory(), ContainerLevelAccess.create(level, pos), pos, name, reliquary.unlocked()),
                    title), (RegistryFriendlyByteBuf buf) -> {
                // Written in the order position, unlocked count, name, and the client side must
                // read them in that same order.
                buf.writeBlockPos(pos);
                buf.writeVarInt(reliquary.unlocked());
                // writeUtf enforces the 128-character limit, so a longer name makes the write
                // throw.
                buf.writeUtf(name, 128);
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Default menu title, used when the block entity has no custom name.
     */
    private static final Component TITLE = Component.translatable("container.gardatec.reliquary");

    /**
     * Inventory.add shrinks the stack by what it stored. If nothing fits, or part of the stack is
     * left over, the remainder is dropped at the player.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block itself is replaced, not on a state change such as the wrench's
        // ATTACH update. It must read the block entity before super.onRemove removes it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary) {
            reliquary.dropContents(level, pos);
            // The ward is released only if the anti-magnet is active, but it is always marked off
            // at this position.
            if (reliquary.antiMagnet()) AntiMagnet.release(level, pos);
            AntiMagnet.setWard(level, pos, false);
        }
        // The vanilla handling called here removes the block entity when the block changes, so the
        // cleanup above has to come first.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Runs client-side on random display ticks, so every effect here is cosmetic and spaced
        // out by random rolls.
        Attach attach = state.getValue(ATTACH);
        // Effects appear just off the side facing away from the attached face.
        Direction away = attach.dir == null ? Direction.UP : attach.dir.getOpposite();
        // The 0.6 offset from the centre puts effects 0.1 blocks beyond the outward face. For
        // example, a DOWN reliquary draws at y + 1.1. ALL uses UP, and there the point is only
        // used for the ward's inner dust.
        double fx = pos.getX() + 0.5 + away.getStepX() * 0.6;
        double fy = pos.getY() + 0.5 + away.getStepY() * 0.6;
        double fz = pos.getZ() + 0.5 + away.getStepZ() * 0.6;
        var cl = GardatecConfig.CLIENT;
        boolean particles = cl.reliquaryParticles.get();
        // ALL reliquaries show red dust over the top (1 in 6 ticks) instead of the face flame (1
        // in 3).
        if (attach == Attach.ALL) {
            if (particles && random.nextInt(6) == 0)
                level.addParticle(DustParticleOptions.REDSTONE,
                        pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 0.85,
                        pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0, 0);
        } else if (particles && random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME, fx, fy, fz, 0, 0, 0);
        }
        // Smoke comes from face reliquaries only, on about 1 in 8 ticks.
        if (particles && attach != Attach.ALL && random.nextInt(8) == 0)
            level.addParticle(ParticleTypes.SMOKE, fx, fy + 0.05, fz, 0, 0.01, 0);
        // Soul particles appear for every attach mode, about 1 in 10 ticks, within the middle of
        // the block.
        if (particles && random.nextInt(10) == 0)
            level.addParticle(ParticleTypes.SOUL, pos.getX() + 0.35 + random.nextDouble() * 0.3,
                    pos.getY() + 0.3 + random.nextDouble() * 0.3, pos.getZ() + 0.35 + random.nextDouble() * 0.3, 0, 0.01, 0);
        // Ring of dust at the anti-magnet radius while the ward is on.
        if (level.getBlockEntity(pos) instanceof ReliquaryBlockEntity reliquary
                && reliquary.antiMagnet() && cl.wardParticles.get() && random.nextInt(2) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            // Each particle lands between 85% and 100% of the ward radius at a random angle, and
            // from 0.2 to 1.7 blocks up, so over time the dots outline the ring.
            double r = AntiMagnet.radius() * (0.85 + random.nextDouble() * 0.15);
            level.addParticle(DustParticleOptions.REDSTONE, pos.getX() + 0.5 + Math.cos(a) * r,
                    pos.getY() + 0.2 + random.nextDouble() * 1.5, pos.getZ() + 0.5 + Math.sin(a) * r, 0, 0, 0);
            // An extra dot at the outward point appears on about 1 in 3 ring ticks, about 1 in 6
            // overall.
            if (random.nextInt(3) == 0)
                level.addParticle(DustParticleOptions.REDSTONE, fx, pos.getY() + 0.55, fz, 0, 0, 0);
        }
        // An ambient sound plays on about 1 in 200 display ticks when reliquary sounds are
        // enabled.
        if (cl.reliquarySounds.get() && random.nextInt(200) == 0) {
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS,
                    0.4F, 0.6F + random.nextFloat() * 0.3F, false);
        }
    }
}

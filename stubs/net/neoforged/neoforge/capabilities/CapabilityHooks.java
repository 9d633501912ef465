// Stand-in for NeoForge 21.1's CapabilityHooks: NeoForge's own listener giving vanilla containers and buckets their capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

public final class CapabilityHooks {
    /** Registers the vanilla providers; RegisterCapabilitiesEvent's constructor calls it before the mods' listeners run. */
    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        // Sided containers: each face shows the slots getSlotsForFace lists; the null side shows all slots.
        for (BlockEntityType<?> type : new BlockEntityType<?>[] {
                BlockEntityType.FURNACE, BlockEntityType.BLAST_FURNACE, BlockEntityType.SMOKER, BlockEntityType.SHULKER_BOX }) {
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, CapabilityHooks::sided);
        }
        // Plain containers: the same slots on every side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BARREL, (be, side) -> new InvWrapper((Container) be));
        // Chests: a double chest shows both halves as one inventory.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (be, side) -> chest(be));
        // Vanilla buckets (and any plain BucketItem).
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.getClass() == BucketItem.class)
                event.registerItem(Capabilities.FluidHandler.ITEM, (stack, ctx) -> new FluidBucketWrapper(stack), item);
        }
    }

    private static IItemHandler sided(BlockEntity be, Direction side) {
        if (!(be instanceof WorldlyContainer wc)) return be instanceof Container c ? new InvWrapper(c) : null;
        return side == null ? new InvWrapper(wc) : new SidedInvWrapper(wc, side);
    }

    /** One chest, or both halves of a double chest (the RIGHT half's slots first, as vanilla combines them). */
    private static IItemHandler chest(BlockEntity be) {
        if (!(be instanceof ChestBlockEntity chest)) return null;
        BlockState state = be.getBlockState();
        Level level = be.getLevel();
        if (level == null || !state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE)
            return new InvWrapper(chest);
        BlockEntity other = level.getBlockEntity(be.getBlockPos().relative(ChestBlock.getConnectedDirection(state)));
        if (!(other instanceof ChestBlockEntity otherChest) || other.getBlockState().getBlock() != state.getBlock())
            return new InvWrapper(chest);
        return state.getValue(ChestBlock.TYPE) == ChestType.RIGHT
                ? new CombinedInvWrapper(new InvWrapper(chest), new InvWrapper(otherChest))
                : new CombinedInvWrapper(new InvWrapper(otherChest), new InvWrapper(chest));
    }

    private CapabilityHooks() {}
}

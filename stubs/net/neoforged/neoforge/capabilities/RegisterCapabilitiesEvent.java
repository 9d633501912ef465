// Stand-in for NeoForge 21.1's RegisterCapabilitiesEvent: collects block, block entity and item capability providers; NeoForge's vanilla ones come first.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /**
     * A fresh registration round: every capability forgets its providers, then NeoForge's own
     * listener registers the vanilla ones (chests, barrels, shulker boxes, furnaces, buckets).
     * The host posts the event on the mod bus so the mod's listeners add theirs.
     */
    public RegisterCapabilitiesEvent() {
        BlockCapability.getAll().forEach(BlockCapability::clearProviders);
        ItemCapability.getAll().forEach(ItemCapability::clearProviders);
        CapabilityHooks.registerVanillaProviders(this);
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType,
            ICapabilityProvider<? super BE, C, T> provider) {
        Objects.requireNonNull(provider);
        ICapabilityProvider<BE, C, T> p = (ICapabilityProvider<BE, C, T>) provider;
        capability.addBlockEntity(blockEntityType, (be, ctx) -> be.getType() == blockEntityType ? p.getCapability((BE) be, ctx) : null);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        Objects.requireNonNull(provider);
        if (blocks.length == 0) throw new IllegalArgumentException("Must register at least one block");
        for (Block block : blocks) capability.addBlock(provider, Objects.requireNonNull(block));
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        Objects.requireNonNull(provider);
        if (items.length == 0) throw new IllegalArgumentException("Must register at least one item");
        for (ItemLike item : items) capability.add(provider, Objects.requireNonNull(item.asItem()));
    }

    /** Readable lines: each capability with the blocks, block entity types and items that have providers. */
    public static List<String> registered() {
        List<String> out = new ArrayList<>();
        for (BlockCapability<?, ?> cap : BlockCapability.getAll()) {
            for (Block b : cap.registeredBlocks()) out.add(cap.name() + " block " + BuiltInRegistries.BLOCK.getKey(b));
            for (BlockEntityType<?> t : cap.registeredBlockEntityTypes())
                out.add(cap.name() + " block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(t));
        }
        for (ItemCapability<?, ?> cap : ItemCapability.getAll())
            for (net.minecraft.world.item.Item i : cap.registeredItems()) out.add(cap.name() + " item " + BuiltInRegistries.ITEM.getKey(i));
        out.sort(null);
        return out;
    }

    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) {
        return capability.blockProviders.containsKey(block);
    }

    public boolean isItemRegistered(ItemCapability<?, ?> capability, ItemLike item) {
        return capability.providers.containsKey(item.asItem());
    }
}

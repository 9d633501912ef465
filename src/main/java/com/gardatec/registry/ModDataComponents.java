package com.gardatec.registry;

import com.gardatec.contract.ContractData;
import com.gardatec.contract.StandingOrder;
import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The item data components. Every one is saved with the stack and synced to clients, because
 * they ride on placed blocks' items, on contracts and on tuned items alike.
 */
public final class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "gardatec");

    /** The font an item is tuned to. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> RADIO_LINK =
            register("radio_link", GlobalPos.CODEC, GlobalPos.STREAM_CODEC);

    /** The tuned font's channel id, or a font's own id on its item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> RADIO_ID =
            register("radio_id", UUIDUtil.CODEC, UUIDUtil.STREAM_CODEC);

    /** What a written contract takes in and gives back. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ContractData>> CONTRACT =
            register("contract", ContractData.CODEC, ContractData.STREAM_CODEC);

    /** A contract generalized to keep a machine fed from a tag. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StandingOrder>> STANDING =
            register("standing", StandingOrder.CODEC, StandingOrder.STREAM_CODEC);

    /** The crafting recipe a crafting contract was written from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CRAFTING_RECIPE =
            register("crafting_recipe", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);

    /** True when a contract wants its exact items, not substitutes. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> EXACT_ITEMS =
            register("exact_items", Codec.BOOL, ByteBufCodecs.BOOL);

    /** A reliquary item's unlocked contract slots. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CONTRACT_SLOTS =
            register("contract_slots", Codec.INT, ByteBufCodecs.VAR_INT);

    /** A font item's stored spirit. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SPIRIT =
            register("spirit", Codec.INT, ByteBufCodecs.VAR_INT);

    /** A font item's stored energy. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            register("energy", Codec.INT, ByteBufCodecs.VAR_INT);

    /** A shade item's rank; absent means rank 1. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SHADE_RANK =
            register("shade_rank", Codec.INT, ByteBufCodecs.VAR_INT);

    /** The pitch cask's fluid. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> CASK_FLUID =
            register("cask_fluid", SimpleFluidContent.CODEC, SimpleFluidContent.STREAM_CODEC);

    /** One persistent, synced component; the type is built when the registry's turn comes. */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec).networkSynchronized(streamCodec).build());
    }

    private ModDataComponents() {}
}

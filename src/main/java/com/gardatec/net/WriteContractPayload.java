/*
 * Sends a contract to a menu, with an optional crafting recipe id. On the wire it is the menu id,
 * then the contract through ContractData's own codec, then a presence flag and the recipe id only
 * when one is set. read consumes the fields in the same order, so a missing recipe comes back as
 * null.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;
import com.gardatec.contract.ContractData;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A contract to write in the given menu, with an optional crafting recipe id. */
public record WriteContractPayload(int containerId, ContractData contract,
                                   @Nullable ResourceLocation craftingRecipe) implements CustomPacketPayload {

    /**
     * Shorthand for a contract that names no crafting recipe.
     */
    public WriteContractPayload(int containerId, ContractData contract) {
        this(containerId, contract, null);
    }

    public static final Type<WriteContractPayload> TYPE = new Type<>(Gardatec.id("write_contract"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WriteContractPayload> STREAM_CODEC =
            StreamCodec.ofMember(WriteContractPayload::write, WriteContractPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        ContractData.STREAM_CODEC.encode(buf, contract);
        // The boolean comes before the recipe id, so the reader knows whether an id follows; a
        // null recipe costs one byte.
        buf.writeBoolean(craftingRecipe != null);
        if (craftingRecipe != null) buf.writeResourceLocation(craftingRecipe);
    }

    private static WriteContractPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        ContractData contract = ContractData.STREAM_CODEC.decode(buf);
        ResourceLocation recipe = buf.readBoolean() ? buf.readResourceLocation() : null;
        return new WriteContractPayload(id, contract, recipe);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

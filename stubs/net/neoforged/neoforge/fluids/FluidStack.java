// Stand-in for NeoForge 21.1's FluidStack: an amount (mB) of a fluid with data components; codecs and stream codecs as NeoForge's.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * An amount of a fluid with a component patch, whose NBT codecs, network codecs and empty stack
 * work as in NeoForge; unlike NeoForge's FluidStack, which keeps a full mutable component map with
 * set, update and remove, this stub holds only a DataComponentPatch, read through get and has and
 * changed only by applyComponents.
 */
public final class FluidStack {
    private static final Codec<Fluid> FLUID_NON_EMPTY_CODEC = BuiltInRegistries.FLUID.byNameCodec()
            .validate(f -> f == Fluids.EMPTY ? DataResult.error(() -> "Fluid must not be minecraft:empty") : DataResult.success(f));

    /** A non-empty stack: {id, amount, components?}. */
    public static final Codec<FluidStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            FLUID_NON_EMPTY_CODEC.fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStack::getComponentsPatch))
            .apply(i, (fluid, amount, patch) -> new FluidStack(fluid, amount, patch))));

    /** Also accepts the empty stack, written as an empty map. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(FluidStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<FluidStack, T>> decode(DynamicOps<T> ops, T input) {
            boolean emptyMap = ops.getMap(input).result().map(m -> m.entries().findAny().isEmpty()).orElse(false);
            return emptyMap ? DataResult.success(Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }

        @Override
        public String toString() { return "FluidStack.OPTIONAL_CODEC"; }
    };

    /** Accepts the empty stack (amount 0 on the wire). */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FluidStack decode(RegistryFriendlyByteBuf buf) {
            int amount = buf.readVarInt();
            if (amount <= 0) return EMPTY;
            Fluid fluid = BuiltInRegistries.FLUID.byId(buf.readVarInt());
            if (fluid == null) throw new IllegalArgumentException("Unknown fluid id in FluidStack");
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
            return new FluidStack(fluid, amount, patch);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, FluidStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getAmount());
            buf.writeVarInt(BuiltInRegistries.FLUID.getId(stack.getFluid()));
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }
    };

    /** Throws on the empty stack, both ways. */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FluidStack decode(RegistryFriendlyByteBuf buf) {
            FluidStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            // This stub throws IllegalArgumentException where NeoForge throws Netty's
            // DecoderException, so a handler that catches only DecoderException misses it.
            if (stack.isEmpty()) throw new IllegalArgumentException("Empty FluidStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, FluidStack stack) {
            // Likewise IllegalArgumentException here, where NeoForge throws Netty's
            // EncoderException.
            if (stack.isEmpty()) throw new IllegalArgumentException("Empty FluidStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    public static final FluidStack EMPTY = new FluidStack(null, 0, DataComponentPatch.EMPTY, true);

    private final Fluid fluid;
    private int amount;
    private DataComponentPatch patch;

    public FluidStack(Fluid fluid, int amount) { this(fluid, amount, DataComponentPatch.EMPTY); }

    public FluidStack(Holder<Fluid> fluid, int amount) { this(fluid.value(), amount, DataComponentPatch.EMPTY); }

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) { this(fluid.value(), amount, patch); }

    private FluidStack(Fluid fluid, int amount, DataComponentPatch patch) { this(fluid, amount, patch, false); }

    private FluidStack(Fluid fluid, int amount, DataComponentPatch patch, boolean empty) {
        if (!empty && fluid == null) throw new NullPointerException("Fluid must not be null");
        this.fluid = fluid;
        this.amount = amount;
        this.patch = patch == null ? DataComponentPatch.EMPTY : patch;
    }

    public boolean isEmpty() { return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0; }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    @SuppressWarnings("deprecation")
    public Holder<Fluid> getFluidHolder() { return getFluid().builtInRegistryHolder(); }

    public FluidType getFluidType() { return getFluid().getFluidType(); }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        this.amount = amount;
    }

    public void grow(int n) { setAmount(amount + n); }

    public void shrink(int n) { setAmount(amount - n); }

    public void limitSize(int max) { if (!isEmpty() && amount > max) setAmount(max); }

    public FluidStack split(int n) {
        int taken = Math.min(n, getAmount());
        FluidStack out = copyWithAmount(taken);
        if (!isEmpty()) shrink(taken);
        return out;
    }

    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount, patch); }

    public FluidStack copyWithAmount(int amount) { return isEmpty() ? EMPTY : new FluidStack(fluid, amount, patch); }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : patch; }

    public boolean isComponentsPatchEmpty() { return getComponentsPatch().isEmpty(); }

    /** Replaces the component patch (host/test helper; NeoForge edits through the component map). */
    public void applyComponents(DataComponentPatch newPatch) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack.");
        // Drops any component that is not in newPatch; NeoForge's applyComponents instead merges
        // the patch into the stack's existing components.
        this.patch = newPatch;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<? extends T> v = getComponentsPatch().get(type);
        return v == null ? null : v.orElse(null);
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public boolean is(Fluid other) { return getFluid() == other; }

    public boolean is(TagKey<Fluid> tag) { return getFluidHolder().is(tag); }

    public boolean is(Holder<Fluid> holder) { return getFluid() == holder.value(); }

    public boolean is(FluidType type) { return getFluidType() == type; }

    public Component getHoverName() { return getFluidType().getDescription(this); }

    public String getDescriptionId() { return getFluidType().getDescriptionId(this); }

    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        return CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider provider, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        return CODEC.encode(this, provider.createSerializationContext(NbtOps.INSTANCE), prefix).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider provider) { return isEmpty() ? new CompoundTag() : save(provider); }

    public static Optional<FluidStack> parse(HolderLookup.Provider provider, Tag tag) {
        return CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag)
                .resultOrPartial(e -> LogUtils.getLogger().error("Tried to load invalid fluid: '{}'", e));
    }

    public static FluidStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(provider, tag).orElse(EMPTY);
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        if (!isSameFluid(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    /** Same fluid, components and amount. */
    public static boolean matches(FluidStack a, FluidStack b) {
        if (a == b) return true;
        return a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b);
    }

    public static int hashFluidAndComponents(FluidStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * (31 + stack.getFluid().hashCode()) + stack.getComponentsPatch().hashCode();
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}

package com.gardatec.network;

import com.gardatec.Gardatec;
import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.config.GardatecConfig;
import com.gardatec.spirit.Spirit;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Keeps furnaces bound into a Reliquary's network burning without fuel,
 * paid for from the radio's essence when spirit costs apply.
 *
 * The furnace burn timers are reached by reflection. Reflection failures
 * are fatal only to this feature, not the mod: the first one disables it
 * for the session.
 */
public final class SpiritFire {

    /** Below this much remaining burn time the furnace gets topped up. */
    private static final int TOP_UP_BELOW = 20;
    /** Burn time set on each top-up. */
    private static final int BURN = 200;

    /**
     * Null when the lookup failed. Every use checks `available` first, so a null field is never
     * read.
     */
    private static final Field LIT_TIME;
    private static final Field LIT_DURATION;
    /**
     * Cleared on the first failed access and never set back to true, so the feature stays off for
     * the rest of the session.
     */
    private static boolean available;

    static {
        // Locals let the static finals be assigned exactly once after the try, even if the lookup
        // throws partway through.
        Field litTime = null;
        Field litDuration = null;
        try {
            litTime = AbstractFurnaceBlockEntity.class.getDeclaredField("litTime");
            litDuration = AbstractFurnaceBlockEntity.class.getDeclaredField("litDuration");
            litTime.setAccessible(true);
            litDuration.setAccessible(true);
            available = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Gardatec.LOGGER.warn("Reliquaries can't reach furnace burn timers; bound furnaces will need fuel", e);
            available = false;
        }
        LIT_TIME = litTime;
        LIT_DURATION = litDuration;
    }

    /**
     * Whether kept-warm fire is ever possible here: the machinery is
     * reachable, the server wants it, and the block entity is a furnace.
     */
    public static boolean feeds(BlockEntity be) {
        return available
                && GardatecConfig.SERVER.spiritFire.get()
                && be instanceof AbstractFurnaceBlockEntity;
    }

    /**
     * Whether this furnace can be fed right now: always when spirit costs
     * are off, otherwise only if its Reliquary's radio can pay.
     */
    public static boolean feedsNow(Level level, BlockPos machinePos, BlockEntity be) {
        if (!feeds(be)) return false;
        if (!Spirit.costs()) return true; // spirit costs are off: feeding is free
        ReliquaryBlockEntity reliquary = ReliquaryBlock.reliquaryFor(level, machinePos);
        ScryingFontBlockEntity radio = reliquary != null ? reliquary.radio() : null;
        return radio != null && radio.canPay(GardatecConfig.SERVER.spiritFireCost.get());
    }

    /**
     * Whether the furnace at {@code pos} is burning low and holds an input
     * that a smelting, blasting or smoking recipe can cook.
     */
    public static boolean wantsFire(Level level, BlockPos pos) {
        if (!available || !(level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace)) return false;
        try {
            // Topped up only when nearly out: 19 ticks left refuels, 20 does not. That keeps a lit
            // furnace from being refilled every tick.
            if (LIT_TIME.getInt(furnace) >= TOP_UP_BELOW) return false;
        } catch (IllegalAccessException e) {
            available = false;
            return false;
        }
        ItemStack input = furnace.getItem(0);
        // An empty input slot never asks for fire, so idle furnaces do not burn essence.
        return !input.isEmpty() && cookable(level, input);
    }

    /**
     * Sets the furnace's burn timers and lights its block.
     */
    public static void kindle(Level level, BlockPos pos) {
        if (!available || !(level.getBlockEntity(pos) instanceof AbstractFurnaceBlockEntity furnace)) return;
        try {
            LIT_TIME.setInt(furnace, BURN);
            // litDuration is set to the same value so the flame gauge reads full instead of
            // overflowing or showing a stale fuel.
            LIT_DURATION.setInt(furnace, BURN);
            // Marks the block entity dirty so the new timers are saved with the chunk.
            furnace.setChanged();
        } catch (IllegalAccessException e) {
            // Should not happen after setAccessible; disable the feature
            // rather than crash.
            available = false;
            return;
        }
        BlockState state = level.getBlockState(pos);
        // Furnace blocks without a LIT property are skipped. Already-lit blocks are left alone to
        // avoid a needless block update.
        if (state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT)) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, true), Block.UPDATE_ALL);
        }
    }

    private static boolean cookable(Level level, ItemStack input) {
        SingleRecipeInput in = new SingleRecipeInput(input);
        RecipeManager recipes = level.getRecipeManager();
        // Any of the three cooking types counts, whatever kind of furnace is asking.
        return recipes.getRecipeFor(RecipeType.SMELTING, in, level).isPresent()
                || recipes.getRecipeFor(RecipeType.BLASTING, in, level).isPresent()
                || recipes.getRecipeFor(RecipeType.SMOKING, in, level).isPresent();
    }

    private SpiritFire() {
    }
}

// Stand-in for Minecraft 1.21.1's AbstractFurnaceBlockEntity: 3 slots (input, fuel, result) exposed per face, burn timers; cooks by its own recipe type.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    protected static final int SLOT_INPUT = 0;
    protected static final int SLOT_FUEL = 1;
    protected static final int SLOT_RESULT = 2;
    private static final int[] SLOTS_FOR_UP = {0};
    private static final int[] SLOTS_FOR_DOWN = {2, 1};
    private static final int[] SLOTS_FOR_SIDES = {1};

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    /** Ticks of burning left (read and set by reflection by callers, as in the game). */
    private int litTime;
    private int litDuration;
    private int cookingProgress;
    private int cookingTotalTime;
    private final RecipeType<?> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<?> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    public RecipeType<?> recipeType() { return recipeType; }

    private boolean isLit() { return litTime > 0; }

    /** The stand-in's furnace ticker: the fire burns down; with an input its recipe type cooks and room for the result,
     *  an unlit furnace burns one fuel and a lit one cooks, else progress falls back; the block's LIT follows the fire. */
    @SuppressWarnings("unchecked")
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (furnace.isLit()) furnace.litTime--;
        ItemStack input = furnace.items.get(SLOT_INPUT), fuel = furnace.items.get(SLOT_FUEL), out = furnace.items.get(SLOT_RESULT);
        SingleRecipeInput in = new SingleRecipeInput(input);
        AbstractCookingRecipe recipe = level.getRecipeManager().getRecipeFor((RecipeType<AbstractCookingRecipe>) furnace.recipeType, in, level)
                .map(RecipeHolder::value).orElse(null);
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.assemble(in, level.registryAccess());
        boolean canCook = !result.isEmpty() && (out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize());
        if (!furnace.isLit() && canCook && fuel.getBurnTime(furnace.recipeType) > 0) {
            furnace.litTime = furnace.litDuration = fuel.getBurnTime(furnace.recipeType);
            ItemStack left = fuel.getCraftingRemainingItem();
            fuel.shrink(1);
            if (fuel.isEmpty()) furnace.items.set(SLOT_FUEL, left);
        }
        int progress = furnace.cookingProgress;
        if (furnace.isLit() && canCook) {
            furnace.cookingTotalTime = recipe.getCookingTime();
            if (++furnace.cookingProgress >= furnace.cookingTotalTime) {
                // No record of the used recipe is kept, so cooking here builds up no experience
                // and nothing like Minecraft's "RecipesUsed" data is saved.
                furnace.cookingProgress = 0;
                if (out.isEmpty()) furnace.items.set(SLOT_RESULT, result);
                else out.grow(result.getCount());
                // Minecraft also turns a bucket in the fuel slot into a water bucket when a wet
                // sponge finishes drying; this stub has no such case.
                input.shrink(1);
            }
        } else furnace.cookingProgress = Math.max(0, furnace.cookingProgress - 2);
        if (wasLit != furnace.isLit() || progress != furnace.cookingProgress) {
            furnace.setChanged();
        }
        if (state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT) != furnace.isLit()) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, furnace.isLit()), Block.UPDATE_ALL);
        }
    }

    @Override public int getContainerSize() { return 3; }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_FOR_DOWN : side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return canPlaceItem(slot, stack); }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != Direction.DOWN || slot != SLOT_FUEL || stack.getItem() == net.minecraft.world.item.Items.BUCKET
                || stack.getItem() == net.minecraft.world.item.Items.WATER_BUCKET;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_RESULT) return false;
        if (slot != SLOT_FUEL) return true;
        ItemStack fuel = items.get(SLOT_FUEL);
        return stack.getBurnTime(recipeType) > 0 || stack.getItem() == net.minecraft.world.item.Items.BUCKET
                && fuel.getItem() != net.minecraft.world.item.Items.BUCKET;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        if (slot == SLOT_INPUT && !same) cookingProgress = 0;
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getShort("BurnTime");
        cookingProgress = tag.getShort("CookTime");
        cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = tag.getShort("BurnDuration");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        tag.putShort("BurnDuration", (short) litDuration);
    }
}

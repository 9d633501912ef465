/*
 * Runs the lectern's container: two page slots backed by an item handler come first, then the
 * player's 27 inventory and 9 hotbar slots, so menu indices 0 and 1 are the page slots and 2
 * onward belong to the player. On the server, write and writeCrafting each build a ContractData
 * and hand it to finish, which checks it, spends one blank and puts a new contract item in the
 * output slot. generalizable and candidateTags decide which written cards can become standing
 * orders, and for which tags. generalize re-runs both checks before it replaces the card.
 */
package com.gardatec.menu;

import com.gardatec.block.ScribingLecternBlockEntity;
import com.gardatec.contract.ContractData;
import com.gardatec.contract.ContractDraft;
import com.gardatec.contract.CraftingContracts;
import com.gardatec.contract.StandingOrder;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModMenus;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Scribing Lectern: writes one contract per blank, either from a crafting recipe or from a
 * contract's checked tags, and can re-scribe a single-input card as a standing order for a tag.
 *
 * Data slots: {@link #BLANK} (in) / {@link #WRITTEN} (out). A written crafting card carries both
 * the ContractData and the recipe id.
 */
public class ScribingLecternMenu extends AbstractContainerMenu {

    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 216;

    /**
     * These are indices into the page handler and also menu slot indices, because the constructor
     * adds the two page slots first. quickMoveStack relies on both being below 2.
     */
    public static final int BLANK = 0, WRITTEN = 1;
    public static final int BLANK_X = 8, WRITTEN_X = 152, SLOT_Y = 20;
    public static final int GRID_X = 30, GRID_Y = 20; // 3×3 crafting grid
    public static final int OUT_X = 108, OUT_Y = 20; // crafting output
    public static final int INV_Y = 134; // player inventory rows
    /**
     * Set to NULL on the client, where access.execute runs nothing. On the server it locates the
     * lectern for the sounds and for the stillValid check.
     */
    private final ContainerLevelAccess access;
    /**
     * Holds the blank (slot BLANK) and the written card (slot WRITTEN). finish and generalize edit
     * it directly rather than through the menu slots, then call broadcastChanges.
     */
    private final IItemHandlerModifiable pages;
    /** The in-progress crafting draft. */
    public final ContractDraft draft = new ContractDraft();

    public ScribingLecternMenu(int id, Inventory inv, IItemHandlerModifiable pages, ContainerLevelAccess access) {
        super(ModMenus.SCRIBING_LECTERN.get(), id);
        this.access = access;
        this.pages = pages;
        // Page slots must be added before the player slots so that their menu indices equal BLANK
        // and WRITTEN.
        addSlot(new SlotItemHandler(pages, BLANK, BLANK_X, SLOT_Y));
        addSlot(new SlotItemHandler(pages, WRITTEN, WRITTEN_X, SLOT_Y));
        // Main inventory uses Inventory slots 9–35. For example, row 1, col 0 maps to 0 + 9 + 9 =
        // 18 and is drawn at y = INV_Y + 18 = 152.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
        // The hotbar is Inventory slots 0–8, drawn 58 pixels below INV_Y, at y = 192.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
    }

    /** Client side: a fresh local page handler and no level access. */
    public static ScribingLecternMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf data) {
        // The buffer is not read. The client's page slots start from a new handler, and the menu's
        // slot sync supplies their contents.
        return new ScribingLecternMenu(id, inv, ScribingLecternBlockEntity.newPages(null), ContainerLevelAccess.NULL);
    }

    /**
     * A stack of several blanks also counts; finish spends only one of them.
     */
    public boolean hasBlank() { return getSlot(BLANK).getItem().is(ModItems.BLANK_CONTRACT.get()); }

    public boolean writtenSlotFree() { return getSlot(WRITTEN).getItem().isEmpty(); }

    /**
     * Write one card, from the chosen crafting recipe or else from the given contract's checked
     * tags. Only a blank is spent, and the output slot must be clear.
     */
    public void write(ServerPlayer player, ContractData chosenTags, @Nullable ResourceLocation chosenRecipe) {
        ContractData data;
        // A recipe id takes priority, and chosenTags is used only when no recipe is named.
        if (chosenRecipe != null) {
            var holder = CraftingContracts.recipe(player.level(), chosenRecipe);
            // If CraftingContracts.recipe cannot resolve the id, this shows a message and returns
            // before anything is spent.
            if (holder == null) {
                player.displayClientMessage(Component.translatable("gui.gardatec.lectern.crafting"), true);
                return;
            }
            // The tags input is ignored for recipe cards.
            data = CraftingContracts.describe(holder.value(), player.level().registryAccess());
        } else {
            // On the tag path the card carries only the checked tags, and finish gets no recipe
            // id, so no recipe component is set.
            data = chosenTags.checkedTags();
        }
        // exact is false here, so a card written from a chosen recipe id never carries
        // EXACT_ITEMS.
        finish(player, data, chosenRecipe, false);
    }

    /**
     * Write a card for the crafting recipe matching the 3×3 grid: described with substitutes, or
     * as the exact grid items plus the result.
     */
    public void writeCrafting(ServerPlayer player, List<ItemStack> grid, boolean outward) {
        var level = player.level();
        // Each non-empty stack is cut to one item so the lookup ignores stack sizes. Empty
        // positions stay in the list as ItemStack.EMPTY.
        var ones = grid.stream()
                .map(s -> s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1))
                .toList();
        var input = CraftingInput.of(3, 3, ones);
        // The vanilla lookup finds the crafting recipe that matches the grid. Only its id is used,
        // and it is resolved again below.
        var holder = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        if (holder.isEmpty()) {
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.no_recipe"), true);
            return;
        }
        // A recipe the lookup finds but CraftingContracts.recipe rejects produces the "crafting"
        // message instead of a card.
        var real = CraftingContracts.recipe(level, holder.get().id());
        if (real == null) {
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.crafting"), true);
            return;
        }
        // With outward, the recipe is described with its substitutes. Otherwise the card records
        // the size-one grid items and the recipe's result item.
        ContractData data = outward
                ? CraftingContracts.describe(real.value(), level.registryAccess())
                : ContractDraft.exactCrafting(ones, real.value().getResultItem(level.registryAccess()));
        // !outward becomes the exact flag, so EXACT_ITEMS is set only on cards that record the
        // exact grid.
        finish(player, data, real.id(), !outward);
    }

    /**
     * Shared tail of write and writeCrafting. Checks run in order: valid data, a blank present, an
     * empty output slot. The first failure shows its message and returns before anything changes.
     */
    private void finish(ServerPlayer player, ContractData data,
                        @Nullable ResourceLocation chosenRecipe, boolean exact) {
        if (!data.isValid()) {
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.nothing"), true);
            return;
        }
        if (!hasBlank()) {
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.need_blank"), true);
            return;
        }
        if (!writtenSlotFree()) {
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.take_written"), true);
            return;
        }
        // The blank is copied before shrinking because an IItemHandler's returned stack must not
        // be modified. For example, 5 blanks become a copy of 4 that replaces the slot, and a
        // single blank becomes EMPTY.
        ItemStack blank = pages.getStackInSlot(BLANK).copy();
        blank.shrink(1);
        pages.setStackInSlot(BLANK, blank.isEmpty() ? ItemStack.EMPTY : blank);
        // The written card is always a new item. The recipe id goes on only for recipe cards, and
        // the exact flag only when both a recipe id and exact are present.
        ItemStack written = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        written.set(ModDataComponents.CONTRACT.get(), data);
        if (chosenRecipe != null) {
            written.set(ModDataComponents.CRAFTING_RECIPE.get(), chosenRecipe);
            if (exact) written.set(ModDataComponents.EXACT_ITEMS.get(), true);
        }
        pages.setStackInSlot(WRITTEN, written);
        // Plays the page-turn sound at pitch 0.8, on the server only, since access is NULL on the
        // client.
        access.execute((l, p) -> l.playSound(null, p, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1f, 0.8f));
        // Sends the handler edits, which bypassed the slots, to the client.
        broadcastChanges();
    }

    /**
     * The written card's contract if it is valid, has exactly one input and is not a crafting
     * card; otherwise null.
     */
    public ContractData generalizable() {
        // Crafting cards are rejected first, whatever item they are. After that, only a spirit
        // contract with a valid contract of exactly one input qualifies.
        ItemStack written = getSlot(WRITTEN).getItem();
        if (written.has(ModDataComponents.CRAFTING_RECIPE.get())) return null;
        ContractData c = written.is(ModItems.SPIRIT_CONTRACT.get())
                ? written.get(ModDataComponents.CONTRACT.get()) : null;
        if (c == null || !c.isValid() || c.inputs().size() != 1) return null;
        return c;
    }

    /**
     * Item tags shared by all alternatives of the single input and holding more than one item;
     * "create" tags first, then "c", then the rest, each by id.
     */
    public static List<TagKey<Item>> candidateTags(ContractData c) {
        // A null contract, more than one input or an empty alternatives list gives an empty list.
        // This guarantees the get(0) calls below have an element.
        if (c == null || c.inputs().size() != 1 || c.inputs().get(0).isEmpty()) return List.of();
        List<ItemStack> alts = c.inputs().get(0);
        // The tags of the first alternative, kept only where every alternative also has them, form
        // the intersection. A tag is dropped if the registry holds one item or fewer for it; an
        // unknown tag counts as size 0.
        return alts.get(0).getTags()
                .filter(t -> alts.stream().allMatch(a -> a.is(t)))
                .filter(t -> BuiltInRegistries.ITEM.getTag(t)
                        .map(HolderSet::size).orElse(0) > 1)
                .sorted(Comparator.<TagKey<Item>>comparingInt(t -> switch (t.location().getNamespace()) {
                    // Sorts by namespace rank, then full id. For example, create:x (rank 0) comes
                    // before c:ingots (rank 1), which comes before minecraft:logs (rank 2).
                    case "create" -> 0; case "c" -> 1; default -> 2;
                }).thenComparing(t -> t.location().toString()))
                .toList();
    }

    /** Re-scribe the written card as a standing order for {@code tag}. */
    public void generalize(ServerPlayer player, ResourceLocation tagId) {
        // Eligibility is checked again here, from the card that is in the slot now.
        ContractData c = generalizable();
        if (c == null) return;
        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
        if (!candidateTags(c).contains(tag)) { // client list ≠ authority — re-check
            player.displayClientMessage(Component.translatable("gui.gardatec.lectern.bad_tag", "#" + tagId), true);
            return;
        }
        // The standing order replaces the written card outright and carries only the STANDING
        // component. Its amount is the first alternative's count with a floor of 1, so a count of
        // 0 becomes 1.
        ItemStack written = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        written.set(ModDataComponents.STANDING.get(),
                new StandingOrder(tag, Math.max(1, c.inputs().get(0).get(0).getCount())));
        pages.setStackInSlot(WRITTEN, written);
        // Pitch 0.6, lower than the 0.8 used when writing.
        access.execute((l, p) -> l.playSound(null, p, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1f, 0.6f));
        broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Page slots (0 and 1) move into player slots 2 onward, filling from the end, which is the
        // hotbar. From player slots, blanks go to BLANK, spirit contracts go to WRITTEN, and
        // anything else stays put.
        if (index <= WRITTEN) {
            if (!moveItemStackTo(stack, 2, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            if (stack.is(ModItems.BLANK_CONTRACT.get())) {
                if (!moveItemStackTo(stack, BLANK, BLANK + 1, false)) return ItemStack.EMPTY;
            } else if (stack.is(ModItems.SPIRIT_CONTRACT.get())) {
                if (!moveItemStackTo(stack, WRITTEN, WRITTEN + 1, false)) return ItemStack.EMPTY;
            } else return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returns EMPTY when nothing moved, which ends the caller's repeated shift-click loop.
        // Otherwise it returns the stack as it was before the move.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block at the lectern's position is no longer a scribing lectern
        // or the player is out of range.
        return stillValid(access, player, ModBlocks.SCRIBING_LECTERN.get());
    }
}

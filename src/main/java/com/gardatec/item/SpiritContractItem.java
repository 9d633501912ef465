/*
 * Builds a contract stack's display name and tooltip fresh on each call from its data components,
 * and keeps no state on the item. Both getName and appendHoverText check the standing-order
 * component first and return early. A stack carrying both a standing order and a contract
 * therefore shows only the standing order. If the contract is missing or fails isValid, the stack
 * gets the default name and a single "blank" tooltip line. A valid contract lists its inputs and
 * then its outputs.
 */
package com.gardatec.item;

import com.gardatec.contract.ContractData;
import com.gardatec.contract.StandingOrder;
import com.gardatec.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A contract item whose name and tooltip are built from its data components.
 *
 * Two kinds of contract live on this one item, told apart by a component:
 * a recorded recipe (crafting or processing) and a standing order for a tag.
 */
public class SpiritContractItem extends Item {

    public SpiritContractItem(Properties props) {
        super(props);
    }

    @Override
    public Component getName(ItemStack stack) {
        StandingOrder standing = stack.get(ModDataComponents.STANDING.get());
        if (standing != null) {
            return Component.translatable("item.gardatec.spirit_contract.standing_of",
                    StandingOrder.tagName(standing.tag()));
        }
        ContractData data = stack.get(ModDataComponents.CONTRACT.get());
        // Returning here means primaryOutput and trackedFluid are read only once isValid has
        // passed.
        if (data == null || !data.isValid()) return super.getName(stack);
        // Name by the tracked fluid if the contract tracks one, by the primary output otherwise.
        Component what = data.tracksFluid()
                ? data.trackedFluid().getHoverName()
                : data.primaryOutput().getHoverName();
        return Component.translatable("item.gardatec.spirit_contract.of", what);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Every stack glints, blank or filled.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> lines, TooltipFlag flag) {
        StandingOrder standing = stack.get(ModDataComponents.STANDING.get());
        if (standing != null) {
            lines.add(Component.translatable("item.gardatec.spirit_contract.standing_takes",
                    standing.count(), StandingOrder.tagName(standing.tag()))
                    .withStyle(ChatFormatting.DARK_AQUA));
            lines.add(Component.literal("#" + standing.tag().location())
                    .withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("item.gardatec.spirit_contract.standing_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            // This return keeps recipe lines out of a standing-order tooltip, even when a contract
            // component is also present.
            return;
        }
        ContractData data = stack.get(ModDataComponents.CONTRACT.get());
        if (data == null || !data.isValid()) {
            lines.add(Component.translatable("item.gardatec.spirit_contract.blank")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // Only contracts with a crafting recipe component get the crafting header and the optional
        // exact-items line; other contracts go straight to the input list.
        if (stack.has(ModDataComponents.CRAFTING_RECIPE.get())) {
            lines.add(Component.translatable("item.gardatec.spirit_contract.crafting")
                    .withStyle(ChatFormatting.GOLD));
            // An absent EXACT_ITEMS component counts as false, so no exact line is added.
            if (stack.getOrDefault(ModDataComponents.EXACT_ITEMS.get(), false)) {
                lines.add(Component.translatable("item.gardatec.spirit_contract.exact")
                        .withStyle(ChatFormatting.GOLD));
            }
        }

        lines.add(Component.translatable("item.gardatec.spirit_contract.takes")
                .withStyle(ChatFormatting.GRAY));
        for (int i = 0; i < data.inputs().size(); i++) {
            List<ItemStack> alts = data.inputs().get(i);
            // Each input slot is expected to hold at least one alternative. The first one supplies
            // both the shown name and the count.
            ItemStack first = alts.get(0);
            // For a slot without a tag, "any_of" receives the first alternative's name and how
            // many others exist. For example, three alternatives give the first name and 2.
            TagKey<Item> tag = data.tagFor(i);
            // A tag slot isn't one item's name — it's "anything stamped #that".
            Component name = tag != null
                    ? Component.translatable("item.gardatec.spirit_contract.any_tag",
                            StandingOrder.tagName(tag))
                    : alts.size() > 1
                    ? Component.translatable("item.gardatec.spirit_contract.any_of",
                            first.getHoverName(), alts.size() - 1)
                    : first.getHoverName();
            // Inputs that staysInMachine accepts get the "stays" suffix and no count. All others
            // are prefixed with the first alternative's count, as in "  4× Iron Ingot".
            if (ContractData.staysInMachine(alts)) {
                lines.add(Component.literal("  ").append(name)
                        .append(Component.translatable("item.gardatec.spirit_contract.stays"))
                        .withStyle(ChatFormatting.DARK_AQUA));
            } else {
                lines.add(Component.literal("  " + first.getCount() + "× ").append(name)
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
        }
        // Fluid inputs follow the item inputs and show their amount in millibuckets, such as "
        // 250 mB Water".
        for (FluidStack f : data.fluidInputs()) {
            lines.add(Component.literal("  " + f.getAmount() + " mB ").append(f.getHoverName())
                    .withStyle(ChatFormatting.DARK_AQUA));
        }

        lines.add(Component.translatable("item.gardatec.spirit_contract.gives")
                .withStyle(ChatFormatting.GRAY));
        // Outputs use the same count-and-name layout as inputs but in gold, with item outputs
        // listed before fluid outputs.
        for (ItemStack out : data.outputs()) {
            lines.add(Component.literal("  " + out.getCount() + "× ").append(out.getHoverName())
                    .withStyle(ChatFormatting.GOLD));
        }
        for (FluidStack f : data.fluidOutputs()) {
            lines.add(Component.literal("  " + f.getAmount() + " mB ").append(f.getHoverName())
                    .withStyle(ChatFormatting.GOLD));
        }

        // The fluid-only note appears only for contracts that track a fluid, which are the same
        // ones named after that fluid in getName.
        if (data.tracksFluid()) {
            lines.add(Component.translatable("item.gardatec.spirit_contract.fluid_only")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        lines.add(Component.translatable("item.gardatec.spirit_contract.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}

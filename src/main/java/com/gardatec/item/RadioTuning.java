package com.gardatec.item;

import com.gardatec.block.ScryingFontBlock;
import com.gardatec.network.RadioRegistry;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModSounds;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Shared sneak-click tuning of items to a scrying font, and the matching tooltip line. */
public final class RadioTuning {

    private RadioTuning() {}

    /**
     * Tune the held radio to the scrying font you're crouching at. Returns the result if this was a
     * tuning gesture (so the caller can stop), or null if it wasn't one.
     */
    @Nullable
    public static InteractionResult tryTune(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only a sneaking player clicking a scrying font counts. Otherwise null lets the item fall
        // back to its normal use.
        if (player == null || !player.isSecondaryUseActive()
                || !(level.getBlockState(pos).getBlock() instanceof ScryingFontBlock)) return null;
        // The client returns success without touching the stack. Only the server writes the link,
        // plays the sound and sends the message.
        if (!level.isClientSide) {
            ItemStack stack = context.getItemInHand();
            // The position is made immutable so the stored link cannot change through a reused
            // mutable position.
            GlobalPos target = GlobalPos.of(level.dimension(), pos.immutable());
            // May be null. In that case any earlier id is removed, so the item never follows
            // another font's id.
            UUID id = RadioRegistry.idAt(level, pos);
            // Whether the stack was already tuned to this same font.
            boolean already = target.equals(stack.get(ModDataComponents.RADIO_LINK.get()))
                    && Objects.equals(id, stack.get(ModDataComponents.RADIO_ID.get()));
            // The link is rewritten even when it is unchanged, so the sound and message still play
            // on a repeat tune.
            stack.set(ModDataComponents.RADIO_LINK.get(), target);
            if (id != null) stack.set(ModDataComponents.RADIO_ID.get(), id);
            else stack.remove(ModDataComponents.RADIO_ID.get());
            level.playSound(null, pos, ModSounds.FONT_TUNE.get(), SoundSource.BLOCKS, 0.6f, 1.3f);
            player.displayClientMessage(Component.translatable(already
                            ? "message.gardatec.already_tuned" : "message.gardatec.tuned",
                            stack.getHoverName(), pos.getX(), pos.getY(), pos.getZ())
                    .withStyle(ChatFormatting.DARK_AQUA), true);
        }
        // Returns SUCCESS on the client and CONSUME on the server, which stops the caller's
        // fallback on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The shared tooltip line of a linked radio. */
    public static void appendTuning(ItemStack stack, List<Component> tooltip) {
        GlobalPos link = stack.get(ModDataComponents.RADIO_LINK.get());
        if (link == null) {
            tooltip.add(Component.translatable("tooltip.gardatec.untuned").withStyle(ChatFormatting.GRAY));
        } else {
            BlockPos p = link.pos();
            // Arguments are the x, y and z of the linked position, then the dimension id.
            tooltip.add(Component.translatable("tooltip.gardatec.tuned",
                            p.getX(), p.getY(), p.getZ(), link.dimension().location().toString())
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}

package com.gardatec.item;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.OssuaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 20: tune items to a font by sneak-click; the link rides into placed blocks and back. */
class RadioTuningTest {
    Host host = Host.boot();

    /** Places the item on stone at x as the player (sneaking or not), lets it load, returns the new block's pos. */
    private BlockPos place(ItemStack item, int x) {
        BlockPos ground = new BlockPos(x, 0, 0);
        host.level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        host.use(ground, Direction.UP, item);
        host.tick();
        return ground.above();
    }

    /** Breaks the block as the player and returns what it dropped. */
    private ItemStack breakBlock(BlockPos pos) {
        host.level.destroyBlock(pos, true, host.player);
        return host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0).getItem();
    }

    private String tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.get(0).getString();
    }

    @Test
    void tunedItemCarriesTheLinkIntoItsBlockAndBack() {
        BlockPos font = place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        ScryingFontBlockEntity radio = (ScryingFontBlockEntity) host.level.getBlockEntity(font);
        ItemStack ossuary = new ItemStack(ModItems.OSSUARY.get());
        assertTrue(tooltip(ossuary).startsWith("Not tuned"));

        host.player.setShiftKeyDown(true);
        host.use(font, Direction.UP, ossuary);
        assertEquals(1, ossuary.getCount());
        assertEquals(GlobalPos.of(Level.OVERWORLD, font), ossuary.get(ModDataComponents.RADIO_LINK.get()));
        assertEquals(radio.radioId(), ossuary.get(ModDataComponents.RADIO_ID.get()));
        assertTrue(host.player.receivedMessages.get(0).getString().contains("tuned to the radio at 5, 1, 0"));
        assertEquals("Tuned to the radio at 5, 1, 0 (minecraft:overworld)", tooltip(ossuary));
        host.use(font, Direction.UP, ossuary);
        assertTrue(host.player.receivedMessages.get(1).getString().contains("is already tuned"));
        host.player.setShiftKeyDown(false);

        BlockPos placed = place(ossuary, 9);
        assertSame(radio, ((OssuaryBlockEntity) host.level.getBlockEntity(placed)).radio());
        ItemStack back = breakBlock(placed);
        assertEquals(GlobalPos.of(Level.OVERWORLD, font), back.get(ModDataComponents.RADIO_LINK.get()));
        assertEquals(radio.radioId(), back.get(ModDataComponents.RADIO_ID.get()));

        // The id follows the font when it moves; a plain click on another block places, not tunes.
        BlockPos moved = place(breakBlock(font), 13);
        BlockPos again = place(back, 17);
        assertEquals(moved, ((OssuaryBlockEntity) host.level.getBlockEntity(again)).radio().getBlockPos());
        // A new font on the old spot is another radio: the link does not bind to it.
        host.level.destroyBlock(moved, false);
        place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        assertNull(((OssuaryBlockEntity) host.level.getBlockEntity(again)).radio());
    }
}

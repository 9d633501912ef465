// Stand-in helper (no Minecraft counterpart; the game keeps this in AbstractContainerMenu): a container's comparator signal.
package net.minecraft.world.level.block;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

final class ContainerSignal {
    private ContainerSignal() {}

    /** 0 when empty, else 1 + 14 * fullness, as comparators read containers. */
    static int of(Container c) {
        float f = 0;
        boolean any = false;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty()) continue;
            f += (float) s.getCount() / c.getMaxStackSize(s);
            any = true;
        }
        return any ? (int) Math.floor(f / c.getContainerSize() * 14.0F) + 1 : 0;
    }
}

// Stand-in for Minecraft 1.21.1's LevelHeightAccessor: the vertical extent of a level and its sections.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getSectionsCount() { return getMaxSection() - getMinSection(); }

    default int getMinSection() { return SectionPos.blockToSectionCoord(getMinBuildHeight()); }

    default int getMaxSection() { return SectionPos.blockToSectionCoord(getMaxBuildHeight() - 1) + 1; }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }

    default int getSectionIndex(int y) { return getSectionIndexFromSectionY(SectionPos.blockToSectionCoord(y)); }

    default int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSection(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSection(); }
}

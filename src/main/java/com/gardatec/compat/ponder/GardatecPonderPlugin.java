/*
 * Registers Create Ponder scenes and a Ponder index tag for the mod's eight radio-network items.
 * registerScenes reads each item's registry id, then ties a scene id to one or more of those ids
 * and to the GardatecScenes method that builds it, so pondering any listed item offers that scene.
 * registerTags creates one index tag and fills it with the same eight ids. PonderCompat hands an
 * instance of this plugin to PonderIndex.
 */
package com.gardatec.compat.ponder;

import com.gardatec.Gardatec;
import com.gardatec.registry.ModItems;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class GardatecPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "gardatec";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Only registry ids are needed here because this helper is keyed by ResourceLocation, so
        // getId() is used rather than resolving the items with get().
        ResourceLocation font = ModItems.SCRYING_FONT.getId();
        ResourceLocation bucket = ModItems.TAR_BUCKET.getId();
        ResourceLocation antenna = ModItems.TAR_ANTENNA.getId();
        ResourceLocation reliquary = ModItems.RELIQUARY.getId();
        ResourceLocation lectern = ModItems.SCRIBING_LECTERN.getId();
        ResourceLocation blank = ModItems.BLANK_CONTRACT.getId();
        ResourceLocation contract = ModItems.SPIRIT_CONTRACT.getId();
        ResourceLocation board = ModItems.SPIRIT_BOARD.getId();

        // Each forComponents call may list several items; the one storyboard then shows up under
        // every item it lists, which is why the Scrying Font appears in most calls.
        helper.forComponents(font, bucket)
                .addStoryBoard("tar_pool", GardatecScenes::tarPool);

        helper.forComponents(font)
                .addStoryBoard("feeding_spirits", GardatecScenes::feedingSpirits);

        helper.forComponents(antenna, font)
                .addStoryBoard("tar_antenna", GardatecScenes::antennas);

        // A second storyboard on the same antenna and font pair adds another scene for those items
        // rather than replacing tar_antenna.
        helper.forComponents(antenna, font)
                .addStoryBoard("antenna_range", GardatecScenes::antennaRange);

        helper.forComponents(antenna)
                .addStoryBoard("antenna_modes", GardatecScenes::antennaModes);

        helper.forComponents(reliquary, font)
                .addStoryBoard("reliquary", GardatecScenes::reliquary);

        // The widest call: the contracts scene is reachable from five items, including the
        // Reliquary and font it relies on.
        helper.forComponents(lectern, blank, contract, reliquary, font)
                .addStoryBoard("contracts", GardatecScenes::contracts);

        helper.forComponents(reliquary, contract)
                .addStoryBoard("crafting_station", GardatecScenes::craftingStation);

        helper.forComponents(lectern, contract)
                .addStoryBoard("standing_contracts", GardatecScenes::standingContracts);

        helper.forComponents(board, font)
                .addStoryBoard("spirit_board", GardatecScenes::spiritBoard);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // The tag's id comes from Gardatec.id, and the same value must be passed to both
        // registerTag and addToTag.
        ResourceLocation tag = Gardatec.id("gardatec");

        // addToIndex lists the tag in the Ponder index, and the Scrying Font is the item passed as
        // its icon.
        helper.registerTag(tag)
                .addToIndex()
                .item(ModItems.SCRYING_FONT.get(), true, false)
                .title("Gardatec")
                .description("Tar pools, haunted radios and machine spirits")
                .register();

        // Tag membership is built separately from the scenes, so a new item needs an add here as
        // well as a forComponents entry above.
        helper.addToTag(tag)
                .add(ModItems.SCRYING_FONT.getId())
                .add(ModItems.TAR_BUCKET.getId())
                .add(ModItems.TAR_ANTENNA.getId())
                .add(ModItems.RELIQUARY.getId())
                .add(ModItems.SCRIBING_LECTERN.getId())
                .add(ModItems.BLANK_CONTRACT.getId())
                .add(ModItems.SPIRIT_CONTRACT.getId())
                .add(ModItems.SPIRIT_BOARD.getId());
    }
}

/*
 * Registers the mod's payload types with their codecs and direction, and routes each received
 * payload to the menu or block that acts on it. Client-bound payloads reach the open
 * ScryingFontMenu only when its containerId matches the payload's. Server-bound payloads also need
 * stillValid to pass before the player's menu is called. That check goes through serverMenu for
 * the font and is written inline for the scribing lectern and reliquary. Antenna settings have no
 * menu and are gated on a loaded, nearby position instead.
 */
package com.gardatec.net;

import com.gardatec.block.TarAntennaBlock;
import com.gardatec.menu.ReliquaryMenu;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.menu.ScryingFontMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registry for Gardatec's custom network payloads. */
public final class GardatecPayloads {

    /** The payload protocol version. Bump on any payload codec change. */
    private static final String VERSION = "15";

    /**
     * Each playToClient or playToServer call binds one payload TYPE to its stream codec and
     * handler and fixes the side that receives it. Handlers for playToClient types run against the
     * client player, and playToServer ones against the server player.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is built with VERSION, so all payloads registered through it share that
        // single protocol version string.
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(ContentsPayload.TYPE, ContentsPayload.STREAM_CODEC,
                GardatecPayloads::handleContents);
        registrar.playToClient(RecipeChoicesPayload.TYPE, RecipeChoicesPayload.STREAM_CODEC,
                GardatecPayloads::handleRecipeChoices);
        registrar.playToServer(ChooseRecipePayload.TYPE, ChooseRecipePayload.STREAM_CODEC,
                GardatecPayloads::handleChooseRecipe);
        registrar.playToClient(TrayPayload.TYPE, TrayPayload.STREAM_CODEC,
                GardatecPayloads::handleTray);
        registrar.playToServer(FontActionPayload.TYPE, FontActionPayload.STREAM_CODEC,
                GardatecPayloads::handleAction);
        registrar.playToServer(FluidActionPayload.TYPE, FluidActionPayload.STREAM_CODEC,
                GardatecPayloads::handleFluidAction);
        registrar.playToServer(TrayActionPayload.TYPE, TrayActionPayload.STREAM_CODEC,
                GardatecPayloads::handleTrayAction);
        registrar.playToServer(FillGridPayload.TYPE, FillGridPayload.STREAM_CODEC,
                GardatecPayloads::handleFillGrid);
        registrar.playToServer(MachineFillPayload.TYPE, MachineFillPayload.STREAM_CODEC,
                GardatecPayloads::handleMachineFill);
        registrar.playToServer(OrderPlanPayload.TYPE, OrderPlanPayload.STREAM_CODEC,
                GardatecPayloads::handleOrderPlan);
        registrar.playToServer(JobActionPayload.TYPE, JobActionPayload.STREAM_CODEC,
                GardatecPayloads::handleJobAction);
        registrar.playToServer(WriteContractPayload.TYPE, WriteContractPayload.STREAM_CODEC,
                GardatecPayloads::handleWriteContract);
        registrar.playToServer(AntennaSettingsPayload.TYPE, AntennaSettingsPayload.STREAM_CODEC,
                GardatecPayloads::handleAntennaSettings);
        registrar.playToServer(StandingTogglePayload.TYPE, StandingTogglePayload.STREAM_CODEC,
                GardatecPayloads::handleStandingToggle);
        registrar.playToServer(RenameReliquaryPayload.TYPE, RenameReliquaryPayload.STREAM_CODEC,
                GardatecPayloads::handleRenameReliquary);
        registrar.playToServer(GeneralizeContractPayload.TYPE, GeneralizeContractPayload.STREAM_CODEC,
                GardatecPayloads::handleGeneralize);
        registrar.playToServer(WriteCraftingGridPayload.TYPE, WriteCraftingGridPayload.STREAM_CODEC,
                GardatecPayloads::handleWriteCraftingGrid);
    }

    /**
     * On the client, the instanceof and containerId tests drop contents that arrive after the
     * player has closed that font menu or opened another one.
     */
    private static void handleContents(ContentsPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof ScryingFontMenu menu
                && menu.containerId == payload.containerId()) {
            menu.receiveContents(payload);
        }
    }

    /**
     * Same gate as handleContents; a matching menu takes the recipe ids, output previews and
     * selected index as one payload.
     */
    private static void handleRecipeChoices(RecipeChoicesPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof ScryingFontMenu menu
                && menu.containerId == payload.containerId()) {
            menu.receiveRecipeChoices(payload);
        }
    }

    /**
     * On the server, applies the player's pick among the recipe choices only when serverMenu finds
     * the matching, still-valid font menu.
     */
    private static void handleChooseRecipe(ChooseRecipePayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            // The ServerPlayer cast holds because serverMenu returns non-null only after its
            // instanceof ServerPlayer test passes; the other casts after serverMenu below rest on
            // the same test.
            menu.chooseRecipe((ServerPlayer) context.player(), payload.recipe());
        }
    }

    /**
     * Client side, gated like handleContents; a matching font menu receives the whole TrayPayload.
     */
    private static void handleTray(TrayPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof ScryingFontMenu menu
                && menu.containerId == payload.containerId()) {
            menu.receiveTray(payload);
        }
    }

    /** Server side: the player's open menu, if it's the given font menu and still valid. */
    private static ScryingFontMenu serverMenu(IPayloadContext context, int containerId) {
        // All four tests must pass: the sender is a server player, its open menu is a
        // ScryingFontMenu, that menu's id equals the payload's, and stillValid holds for that
        // player. A stale id or a menu the player can no longer use gives null, and callers then
        // ignore the payload.
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ScryingFontMenu menu
                && menu.containerId == containerId
                && menu.stillValid(sp)) {
            return menu;
        }
        return null;
    }

    private static void handleAction(FontActionPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.handleAction((ServerPlayer) context.player(), payload.action(), payload.proto());
        }
    }

    private static void handleFluidAction(FluidActionPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.handleFluidAction((ServerPlayer) context.player(), payload.action(), payload.fluid());
        }
    }

    /**
     * Unlike its neighbours, this hands the whole payload to the menu, which reads the fields it
     * needs.
     */
    private static void handleTrayAction(TrayActionPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.handleTrayAction((ServerPlayer) context.player(), payload);
        }
    }

    private static void handleFillGrid(FillGridPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.fillGrid((ServerPlayer) context.player(), payload.slots(), payload.max());
        }
    }

    /**
     * Decoding has already rejected more than MAX_INPUTS components, more than 256 alternatives
     * per component and more than MAX_FLUIDS fluids, so fillMachine gets lists within those
     * bounds.
     */
    private static void handleMachineFill(MachineFillPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.fillMachine((ServerPlayer) context.player(), payload.machine(),
                    payload.inputs(), payload.fluids());
        }
    }

    private static void handleOrderPlan(OrderPlanPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.orderPlan((ServerPlayer) context.player(), payload.machine(),
                    payload.contractSlot(), payload.ops());
        }
    }

    /**
     * One payload type covers both kinds of job control, and the cancel flag picks the branch.
     */
    private static void handleJobAction(JobActionPayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu == null) return;
        // On cancel only jobId is read, and machine, contractSlot and ops are ignored; on request
        // jobId is ignored. For example, JobActionPayload.cancelAll(id) arrives with cancel true
        // and jobId -1, so it calls cancelJob(-1).
        if (payload.cancel()) {
            menu.cancelJob(payload.jobId());
        } else {
            menu.requestJob((ServerPlayer) context.player(), payload.machine(),
                    payload.contractSlot(), payload.ops());
        }
    }

    /**
     * Scribing lectern version of the serverMenu checks, written inline because serverMenu only
     * matches ScryingFontMenu.
     */
    private static void handleWriteContract(WriteContractPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ScribingLecternMenu menu
                && menu.containerId == payload.containerId()
                && menu.stillValid(sp)) {
            menu.write(sp, payload.contract(), payload.craftingRecipe());
        }
    }

    private static void handleAntennaSettings(AntennaSettingsPayload payload, IPayloadContext context) {
        // No menu to gate on: require a loaded position within 8 blocks.
        if (context.player() instanceof ServerPlayer sp
                && sp.level().isLoaded(payload.pos())
                && sp.distanceToSqr(Vec3.atCenterOf(payload.pos())) <= 64.0) {
            // 64.0 is the squared distance, 8 * 8. A player 6 blocks east of and 5 above the block
            // centre is at 36 + 25 = 61 and passes, while one 6 east and 6 above is at 72 and is
            // ignored. The isLoaded test comes first, so applySettings is not called for an
            // unloaded position.
            TarAntennaBlock.applySettings(sp.level(), payload.pos(),
                    payload.mode(), payload.priority());
        }
    }

    /**
     * toggleStanding gets no player; the only gate is serverMenu's id and stillValid check.
     */
    private static void handleStandingToggle(StandingTogglePayload payload, IPayloadContext context) {
        ScryingFontMenu menu = serverMenu(context, payload.containerId());
        if (menu != null) {
            menu.toggleStanding(payload.machine(), payload.slot());
        }
    }

    /**
     * Reliquary version of the inline menu check; readUtf has already capped the name at 128
     * characters.
     */
    private static void handleRenameReliquary(RenameReliquaryPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ReliquaryMenu menu
                && menu.containerId == payload.containerId()
                && menu.stillValid(sp)) {
            menu.rename(payload.name());
        }
    }

    private static void handleGeneralize(GeneralizeContractPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ScribingLecternMenu menu
                && menu.containerId == payload.containerId()
                && menu.stillValid(sp)) {
            menu.generalize(sp, payload.tag());
        }
    }

    private static void handleWriteCraftingGrid(WriteCraftingGridPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ScribingLecternMenu menu
                && menu.containerId == payload.containerId()
                && menu.stillValid(sp)) {
            menu.writeCrafting(sp, payload.grid(), payload.substitutes());
        }
    }

    /**
     * A private constructor, because the class only holds static registration and handler methods.
     */
    private GardatecPayloads() {}
}

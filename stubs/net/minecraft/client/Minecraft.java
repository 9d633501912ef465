// Stand-in for Minecraft 1.21.1's Minecraft (the client): level, player, game mode, screen, font, options, connection, renderers; plus the host's hooks for joining a world, ticking the client and rendering a frame.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    /** The GUI size screens are laid out in (a 1920x1080 window at GUI scale 3). */
    public int guiWidth = 640;
    public int guiHeight = 360;
    /** What the last {@link #renderFrame} drew. */
    @Nullable
    public GuiGraphics lastFrame;
    @Nullable
    private ClientPacketListener connection;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final ItemRenderer itemRenderer;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Camera camera = new Camera();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    @Nullable
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;
    @Nullable
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();

    public Minecraft() {
        itemRenderer = new ItemRenderer(getAtlas(TextureAtlas.LOCATION_BLOCKS));
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // ---- host hooks ----

    /** Host: the client joins a world - its level, its player (and a connection listing that player). */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(this);
        this.connection = new ClientPacketListener(this);
        this.connection.addPlayer(player.getGameProfile());
    }

    /** Host: one client tick (the open screen's tick). */
    public void tick() {
        timer.advance();
        if (screen != null) screen.tick();
    }

    /** Host: draws the open screen once with the mouse at (mouseX, mouseY); returns (and keeps) what it drew. */
    @Nullable
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        if (screen == null) return null;
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        screen.renderWithTooltip(graphics, mouseX, mouseY, timer.getGameTimeDeltaPartialTick(false));
        graphics.flush();
        lastFrame = graphics;
        return graphics;
    }

    /**
     * Host: "draws" the level once: posts RenderLevelStageEvent for every stage on NeoForge.EVENT_BUS, with the
     * main camera and a fresh PoseStack (which must come back balanced).
     */
    public void renderLevel(float partialTick) {
        if (level == null) return;
        timer.setPartialTick(partialTick);
        PoseStack pose = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, levelRenderer, pose, new Matrix4f(), new Matrix4f(),
                    (int) level.getGameTime(), timer, camera));
            if (!pose.clear()) throw new IllegalStateException("Pose stack not emptied after " + stage);
        }
    }

    /**
     * Host: draws one block entity with the renderer registered for its type (built on first use); false when its
     * type has none. Throws if the renderer leaves the PoseStack unbalanced.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderBlockEntity(BlockEntity blockEntity, float partialTick) {
        if (blockEntityRenderers == null) blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(blockEntityRendererContext());
        BlockEntityRenderer renderer = blockEntityRenderers.get(blockEntity.getType());
        if (renderer == null) return false;
        PoseStack pose = new PoseStack();
        renderer.render(blockEntity, partialTick, pose, renderBuffers.bufferSource(), 0xF000F0, OverlayTexture.NO_OVERLAY);
        renderer.getRenderBoundingBox(blockEntity);
        if (!pose.clear()) throw new IllegalStateException("Pose stack not emptied by " + renderer);
        return true;
    }

    /** Host: draws one entity with the renderer registered for its type (built on first use); false when it has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderEntity(Entity entity, float partialTick) {
        if (entityRenderers == null) entityRenderers = EntityRenderers.createEntityRenderers(entityRendererContext());
        EntityRenderer renderer = entityRenderers.get(entity.getType());
        if (renderer == null) return false;
        PoseStack pose = new PoseStack();
        renderer.render(entity, entity.getYRot(), partialTick, pose, renderBuffers.bufferSource(),
                renderer.getPackedLightCoords(entity, partialTick));
        renderer.getTextureLocation(entity);
        if (!pose.clear()) throw new IllegalStateException("Pose stack not emptied by " + renderer);
        return true;
    }

    /** Host: resizes the GUI; the open screen is laid out again. */
    public void resizeGui(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) screen.resize(this, width, height);
    }

    // ---- Minecraft's own ----

    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, guiWidth, guiHeight);
        }
    }

    @Nullable
    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public TextureAtlas getAtlas(ResourceLocation location) { return atlases.computeIfAbsent(location, TextureAtlas::new); }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return getAtlas(location)::getSprite;
    }

    public DeltaTracker getTimer() { return timer; }

    public LevelRenderer levelRenderer() { return levelRenderer; }

    /** The main camera (Minecraft reaches it through gameRenderer.getMainCamera()). */
    public Camera getMainCamera() { return camera; }

    /** The context block entity renderers are built with. */
    public BlockEntityRendererProvider.Context blockEntityRendererContext() {
        return new BlockEntityRendererProvider.Context(blockRenderer, itemRenderer, entityModels, font);
    }

    /** The context entity renderers are built with. */
    public EntityRendererProvider.Context entityRendererContext() {
        return new EntityRendererProvider.Context(itemRenderer, blockRenderer, entityModels, font);
    }

    public boolean isSameThread() { return true; }

    public void execute(Runnable task) { task.run(); }

    public boolean hasSingleplayerServer() { return true; }
}

// Stand-in for Minecraft 1.21.1's GuiGraphics: accepts every draw call and keeps the texts, item stacks, tooltips and fills drawn (positions through the pose), so a caller can read what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** A text drawn at screen position (x, y). */
    public record Text(String text, int x, int y, int color) {}

    /** An item stack drawn at screen position (x, y). */
    public record Item(ItemStack stack, int x, int y) {}

    /** A filled rectangle in screen coordinates. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    /** A tooltip drawn at (x, y), as its plain lines. */
    public record Tip(List<String> lines, int x, int y, ItemStack stack) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Tip> tooltips = new ArrayList<>();
    /** Sprites and textures blitted, by name. */
    public final List<String> blits = new ArrayList<>();

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics() { this(Minecraft.getInstance(), new MultiBufferSource.BufferSource()); }

    // ---- reading what was drawn ----

    /** The plain strings drawn, in drawing order. */
    public List<String> strings() { return texts.stream().map(Text::text).toList(); }

    /** The stacks drawn, in drawing order. */
    public List<ItemStack> stacks() { return items.stream().map(Item::stack).toList(); }

    /** Every tooltip line drawn, in order. */
    public List<String> tooltipLines() { return tooltips.stream().flatMap(t -> t.lines().stream()).toList(); }

    /** Whether any drawn text or tooltip line contains the fragment. */
    public boolean shows(String fragment) {
        return texts.stream().anyMatch(t -> t.text().contains(fragment))
                || tooltipLines().stream().anyMatch(l -> l.contains(fragment));
    }

    // ---- state ----

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public int guiWidth() { return minecraft.guiWidth; }

    public int guiHeight() { return minecraft.guiHeight; }

    public void flush() { bufferSource.endBatch(); }

    /**
     * Empty body: the colour is ignored here, while Minecraft sets a shader colour that tints
     * later draws.
     */
    public void setColor(float r, float g, float b, float a) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = {x1, y1, x2, y2};
        int[] outer = scissors.peekLast();
        if (outer != null) box = new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        scissors.addLast(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissors.peekLast();
        return s == null || x >= s[0] && x < s[2] && y >= s[1] && y < s[3];
    }

    private int[] at(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new int[]{Math.round(v.x()), Math.round(v.y())};
    }

    private float scaleX() {
        Vector3f v = pose.last().pose().transformDirection(1, 0, 0, new Vector3f());
        return v.x();
    }

    /** Whether a box (screen coordinates) is at least partly inside the scissor. */
    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peekLast();
        return s == null || x2 > s[0] && x1 < s[2] && y2 > s[1] && y1 < s[3];
    }

    // ---- shapes ----

    public void fill(int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, 0, color); }

    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        // The z argument is dropped, and only boxes at least partly inside the scissor are kept;
        // Minecraft uses z for depth.
        if (visible(a[0], a[1], b[0], b[1])) fills.add(new Fill(a[0], a[1], b[0], b[1], color));
    }

    /**
     * The render type is ignored, so this draws like a plain fill; Minecraft draws with the given
     * type.
     */
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, 0, color); }

    public void fill(RenderType type, int x1, int y1, int x2, int y2, int z, int color) { fill(x1, y1, x2, y2, z, color); }

    /**
     * Records one flat fill in colorFrom and ignores colorTo, where Minecraft draws a vertical
     * gradient between the two.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { fill(x1, y1, x2, y2, 0, colorFrom); }

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) { fill(x1, y1, x2, y2, z, colorFrom); }

    public void hLine(int x1, int x2, int y, int color) { fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color); }

    public void vLine(int x, int y1, int y2, int color) { fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color); }

    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // ---- text ----

    private int text(Font font, String s, int x, int y, int color) {
        int[] p = at(x, y);
        int w = Math.round(font.width(s) * scaleX());
        if (visible(p[0], p[1], p[0] + Math.max(w, 1), p[1] + font.lineHeight)) texts.add(new Text(s, p[0], p[1], color));
        return x + font.width(s) + 1;
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /**
     * The shadow flag is ignored and only the plain text is recorded; Minecraft draws a shadow
     * under the text when it is true.
     */
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(font, text, x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.plain(text), x, y, color);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        return text(font, text, (int) x, (int) y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---- textures ----

    public void blit(int x, int y, int z, int w, int h, TextureAtlasSprite sprite) {
        blits.add(String.valueOf(sprite.contents().name()));
    }

    public void blit(int x, int y, int z, int w, int h, TextureAtlasSprite sprite, float r, float g, float b, float a) {
        blits.add(String.valueOf(sprite.contents().name()));
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int w, int h) { blits.add(texture.toString()); }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { blits.add(texture.toString()); }

    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) { blits.add(texture.toString()); }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) { blits.add(sprite.toString()); }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) { item(stack, x, y); }

    public void renderItem(ItemStack stack, int x, int y, int seed) { item(stack, x, y); }

    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) { item(stack, x, y); }

    public void renderFakeItem(ItemStack stack, int x, int y) { item(stack, x, y); }

    public void renderFakeItem(ItemStack stack, int x, int y, int seed) { item(stack, x, y); }

    private void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] p = at(x, y);
        if (visible(p[0], p[1], p[0] + 16, p[1] + 16)) items.add(new Item(stack, p[0], p[1]));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, @Nullable String countText) {
        if (stack.isEmpty()) return;
        // Only the count text is recorded; Minecraft also draws the durability bar and cooldown
        // overlay here, which this stub never does.
        if (stack.getCount() != 1 || countText != null) {
            String s = countText == null ? String.valueOf(stack.getCount()) : countText;
            text(font, s, x + 19 - 2 - font.width(s), y + 6 + 3, 0xFFFFFFFF);
        }
    }

    // ---- tooltips ----

    private void tip(List<String> lines, int x, int y, ItemStack stack) {
        if (!lines.isEmpty()) tooltips.add(new Tip(List.copyOf(lines), x, y, stack));
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderTooltip(font, Screen.getTooltipFromItem(minecraft, stack), stack.getTooltipImage(), stack, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) { tip(List.of(text.getString()), x, y, ItemStack.EMPTY); }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        // The tooltip image is ignored, so an image such as bundle contents is not drawn, unlike
        // Minecraft.
        tip(lines.stream().map(Component::getString).toList(), x, y, ItemStack.EMPTY);
    }

    /** NeoForge's overload, carrying the stack the tooltip is for. */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack, int x, int y) {
        tip(lines.stream().map(Component::getString).toList(), x, y, stack);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        tip(lines.stream().map(Font::plain).toList(), x, y, ItemStack.EMPTY);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int x, int y) {
        tip(lines.stream().map(FormattedText::getString).toList(), x, y, ItemStack.EMPTY);
    }

    /** NeoForge's overload, carrying the stack the tooltip is for. */
    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int x, int y, ItemStack stack) {
        tip(lines.stream().map(FormattedText::getString).toList(), x, y, stack);
    }
}

// Stand-in for Ponder's scene building: records what a storyboard does (texts, sections, outlines, hints) as readable entries.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.PositionUtil;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.SelectionUtil;
import net.createmod.ponder.api.scene.VectorUtil;
import net.createmod.ponder.api.scene.WorldInstructions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SceneRecorder implements SceneBuilder, SceneBuildingUtil, WorldInstructions, OverlayInstructions,
        EffectInstructions, SelectionUtil, PositionUtil, VectorUtil {
    /** The recorded calls in order; texts and hints read their builder settings when printed. */
    private final List<Object> events = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    /** The scene's blocks, preset by a caller with place(); modifyBlock changes them. */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public final Set<BlockPos> shown = new LinkedHashSet<>();
    public String sceneId;
    public String title;
    public int ticks;
    public boolean finished;

    public static SceneRecorder run(PonderStoryBoard storyBoard) {
        SceneRecorder r = new SceneRecorder();
        storyBoard.program(r, r);
        return r;
    }

    public SceneRecorder place(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return this;
    }

    /** Every recorded call as a line. */
    public List<String> log() {
        return events.stream().map(Object::toString).toList();
    }

    /** The texts shown, in order. */
    public List<String> texts() {
        return texts.stream().map(t -> t.text).toList();
    }

    public int keyFrames() {
        return (int) texts.stream().filter(t -> t.keyFrame).count();
    }

    private void record(String line) {
        events.add(line);
    }

    static String vec(Vec3 v) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    static String pos(BlockPos p) {
        return "[" + p.getX() + "," + p.getY() + "," + p.getZ() + "]";
    }

    // ---- SceneBuilder ----

    @Override
    public void title(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
        record("title " + sceneId + " \"" + title + "\"");
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        record("configureBasePlate " + xOffset + " " + zOffset + " " + basePlateSize);
    }

    @Override
    public void showBasePlate() {
        // Only recorded: shown is left unchanged. Ponder would fade the base plate's blocks in as
        // a section here, so later checks on shown do not see the plate.
        record("showBasePlate");
    }

    @Override
    public void idle(int ticks) {
        this.ticks += ticks;
        record("idle " + ticks);
    }

    @Override
    public void idleSeconds(int seconds) {
        // Seconds become ticks at 20 per second, as in Ponder. For example, idleSeconds(2) adds 40
        // to ticks.
        idle(seconds * 20);
    }

    @Override
    public void scaleSceneView(float factor) {
        record("scaleSceneView " + factor);
    }

    @Override
    public void markAsFinished() {
        finished = true;
        record("markAsFinished");
    }

    @Override
    public WorldInstructions world() {
        return this;
    }

    @Override
    public OverlayInstructions overlay() {
        return this;
    }

    @Override
    public EffectInstructions effects() {
        return this;
    }

    // ---- SceneBuildingUtil ----

    @Override
    public SelectionUtil select() {
        return this;
    }

    @Override
    public PositionUtil grid() {
        return this;
    }

    @Override
    public VectorUtil vector() {
        return this;
    }

    // ---- WorldInstructions ----

    @Override
    public void showSection(Selection selection, Direction fadeInDirection) {
        shown.addAll(selection.positions());
        record("showSection " + selection + " " + fadeInDirection);
    }

    @Override
    public void hideSection(Selection selection, Direction fadeOutDirection) {
        shown.removeAll(selection.positions());
        record("hideSection " + selection + " " + fadeOutDirection);
    }

    @Override
    public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
        // spawnParticles is ignored in this stub; Ponder shows block-break particles when it is
        // true.
        blocks.put(pos, state);
        record("setBlock " + pos(pos) + " " + state);
    }

    /** Applied when the scene holds a block there (see place); recorded either way. */
    @Override
    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
        BlockState old = blocks.get(pos);
        if (old == null) {
            record("modifyBlock " + pos(pos));
            return;
        }
        BlockState changed = stateFunc.apply(old);
        blocks.put(pos, changed);
        record("modifyBlock " + pos(pos) + " " + changed);
    }

    // ---- OverlayInstructions ----

    @Override
    public TextElementBuilder showText(int duration) {
        Text t = new Text(duration);
        texts.add(t);
        events.add(t);
        return t;
    }

    @Override
    public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
        record("showOutline " + color + " " + slot + " " + selection + " " + duration);
    }

    @Override
    public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
        Controls c = new Controls(sceneSpace, direction, duration);
        events.add(c);
        return c;
    }

    @Override
    public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
        record("showBigLine " + color + " " + vec(start) + " " + vec(end) + " " + duration);
    }

    @Override
    public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
        record("showLine " + color + " " + vec(start) + " " + vec(end) + " " + duration);
    }

    // ---- EffectInstructions ----

    @Override
    public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
        record("emitParticles " + vec(location) + " " + emitter.describe() + " " + amountPerCycle + " " + cycles);
    }

    @Override
    public <T extends ParticleOptions> ParticleEmitter simpleParticleEmitter(T data, Vec3 motion) {
        String text = data.getClass().getSimpleName() + " " + vec(motion);
        return () -> text;
    }

    // ---- SelectionUtil ----

    @Override
    public Selection fromTo(int x, int y, int z, int x2, int y2, int z2) {
        Positions s = new Positions();
        for (int i = Math.min(x, x2); i <= Math.max(x, x2); i++)
            for (int j = Math.min(y, y2); j <= Math.max(y, y2); j++)
                for (int k = Math.min(z, z2); k <= Math.max(z, z2); k++) s.set.add(new BlockPos(i, j, k));
        return s;
    }

    @Override
    public Selection fromTo(BlockPos a, BlockPos b) {
        return fromTo(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    @Override
    public Selection position(int x, int y, int z) {
        return position(new BlockPos(x, y, z));
    }

    @Override
    public Selection position(BlockPos pos) {
        Positions s = new Positions();
        s.set.add(pos.immutable());
        return s;
    }

    // ---- PositionUtil ----

    @Override
    public BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Override
    public BlockPos zero() {
        return at(0, 0, 0);
    }

    // ---- VectorUtil ----

    @Override
    public Vec3 of(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    @Override
    public Vec3 centerOf(int x, int y, int z) {
        return new Vec3(x + .5, y + .5, z + .5);
    }

    @Override
    public Vec3 centerOf(BlockPos pos) {
        return centerOf(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public Vec3 topOf(int x, int y, int z) {
        return new Vec3(x + .5, y + 1, z + .5);
    }

    @Override
    public Vec3 topOf(BlockPos pos) {
        return topOf(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public Vec3 blockSurface(BlockPos pos, Direction face) {
        return blockSurface(pos, face, 0);
    }

    @Override
    public Vec3 blockSurface(BlockPos pos, Direction face, float margin) {
        double d = .5 + margin;
        return new Vec3(pos.getX() + .5 + face.getStepX() * d, pos.getY() + .5 + face.getStepY() * d,
                pos.getZ() + .5 + face.getStepZ() * d);
    }

    // ---- elements ----

    /** A selection: a set of positions. */
    static final class Positions implements Selection {
        final Set<BlockPos> set = new LinkedHashSet<>();

        @Override
        public Selection add(Selection other) {
            Positions s = new Positions();
            s.set.addAll(set);
            s.set.addAll(other.positions());
            return s;
        }

        @Override
        public Selection substract(Selection other) {
            Positions s = new Positions();
            s.set.addAll(set);
            s.set.removeAll(other.positions());
            return s;
        }

        @Override
        public boolean test(BlockPos pos) {
            return set.contains(pos);
        }

        @Override
        public Set<BlockPos> positions() {
            return Set.copyOf(set);
        }

        @Override
        public String toString() {
            return set.stream().map(SceneRecorder::pos).collect(Collectors.joining("", "{", "}"));
        }
    }

    /** A text shown in the scene. */
    public static final class Text implements TextElementBuilder {
        public final int duration;
        public String text = "";
        @Nullable public Vec3 pointAt;
        @Nullable public PonderPalette color;
        public boolean nearTarget;
        public boolean keyFrame;

        Text(int duration) {
            this.duration = duration;
        }

        @Override
        public TextElementBuilder colored(PonderPalette color) {
            this.color = color;
            return this;
        }

        @Override
        public TextElementBuilder pointAt(Vec3 vec) {
            this.pointAt = vec;
            return this;
        }

        @Override
        public TextElementBuilder independent(int y) {
            // The y argument is dropped in this stub, so independent texts print like any other.
            // Ponder keeps y as the text's vertical position.
            return this;
        }

        @Override
        public TextElementBuilder text(String defaultText) {
            this.text = defaultText;
            return this;
        }

        @Override
        public TextElementBuilder sharedText(String key) {
            // The key itself becomes the shown text here, and is what texts() and log() report.
            // Ponder shows the shared text registered under that key instead.
            this.text = key;
            return this;
        }

        @Override
        public TextElementBuilder placeNearTarget() {
            nearTarget = true;
            return this;
        }

        @Override
        public TextElementBuilder attachKeyFrame() {
            keyFrame = true;
            return this;
        }

        @Override
        public String toString() {
            return "showText " + duration + " \"" + text + "\"" + (pointAt == null ? "" : " at " + vec(pointAt))
                    + (nearTarget ? " nearTarget" : "") + (keyFrame ? " keyFrame" : "");
        }
    }

    /** A mouse/key hint shown in the scene. */
    public static final class Controls implements InputElementBuilder {
        public final Vec3 at;
        public final Pointing pointing;
        public final int duration;
        public ItemStack item = ItemStack.EMPTY;
        public final List<String> inputs = new ArrayList<>();

        Controls(Vec3 at, Pointing pointing, int duration) {
            this.at = at;
            this.pointing = pointing;
            this.duration = duration;
        }

        @Override
        public InputElementBuilder withItem(ItemStack stack) {
            item = stack;
            return this;
        }

        @Override
        public InputElementBuilder leftClick() {
            inputs.add("leftClick");
            return this;
        }

        @Override
        public InputElementBuilder rightClick() {
            inputs.add("rightClick");
            return this;
        }

        @Override
        public InputElementBuilder scroll() {
            inputs.add("scroll");
            return this;
        }

        @Override
        public InputElementBuilder whileSneaking() {
            inputs.add("whileSneaking");
            return this;
        }

        @Override
        public InputElementBuilder whileCTRL() {
            inputs.add("whileCTRL");
            return this;
        }

        @Override
        public String toString() {
            return "showControls " + vec(at) + " " + pointing + " " + duration + " " + String.join(" ", inputs)
                    + (item.isEmpty() ? "" : " withItem " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item.getItem()));
        }
    }
}

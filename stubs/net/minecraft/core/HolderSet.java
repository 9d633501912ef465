// Stand-in for Minecraft 1.21.1's HolderSet: an ordered set of holders, either direct or a named tag.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Holder sets sit on a backing list: ListBacked routes stream, size, index, iteration and
 * membership through contents(). Direct keeps the list it was given, and Named starts empty until
 * bind replaces its list. Named answers contains from the holder's own tags through is(key), not
 * from its list, so the two can disagree until a registry binds both. getRandomElement gives empty
 * for a set of size zero.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    default Optional<Holder<T>> getRandomElement(net.minecraft.util.RandomSource random) {
        return size() == 0 ? Optional.empty() : Optional.of(get(random.nextInt(size())));
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> toHolder, E... values) {
        return new Direct<>(Stream.of(values).map(toHolder).toList());
    }

    static <T> Direct<T> empty() { return new Direct<>(List.of()); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Holder<T> get(int index) { return contents().get(index); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
        @Override public boolean contains(Holder<T> holder) { return contents().contains(holder); }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "DirectSet[" + contents + "]"; }

        @Override
        public boolean equals(Object o) { return this == o || o instanceof Direct<?> d && contents.equals(d.contents); }

        @Override
        public int hashCode() { return contents.hashCode(); }
    }

    /** A tag's contents; bound (and re-bound on reload) by its registry's bindTags. */
    class Named<T> extends ListBacked<T> {
        private final Registry<T> owner;
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(Registry<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        public Registry<T> owner() { return owner; }

        /** Host: set the tag's members. */
        public void bind(List<Holder<T>> members) { contents = List.copyOf(members); }

        @Override protected List<Holder<T>> contents() { return contents; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }
        @Override public String toString() { return "NamedSet(" + key + ")[" + contents + "]"; }
    }
}

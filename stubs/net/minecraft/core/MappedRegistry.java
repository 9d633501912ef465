// Stand-in for Minecraft 1.21.1's MappedRegistry: the one working Registry implementation (ids, keys, holders, tags, data maps).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import javax.annotation.Nullable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One registry's entries live in parallel maps that register fills together: byId gives ids in
 * registration order, and the key, location and value maps point at the same Holder.Reference.
 * Intrusive holders wait in unregisteredIntrusive until register binds them. bindTags rewrites
 * each holder's tags and the Named sets, and bindDataMap replaces one data map whole. The lookup
 * view forwards to the registry's own methods.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregisteredIntrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new IdentityHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return MappedRegistry.this.key; }
        @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
        @Override public Stream<HolderSet.Named<T>> listTags() { return getTags(); }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (!k.isFor(key)) throw new IllegalArgumentException(k + " does not belong to registry " + key.location());
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> holder = unregisteredIntrusive.remove(value);
        // A value without an intrusive holder gets a stand-alone one here, whereas vanilla throws
        // an AssertionError when a registry that makes intrusive holders meets such a value.
        if (holder == null) holder = Holder.Reference.createStandAlone(this, k);
        holder.bindKey(k);
        holder.bindValue(value);
        toId.put(value, byId.size());
        byId.add(holder);
        byKey.put(k, holder);
        byLocation.put(k.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        return unregisteredIntrusive.computeIfAbsent(value, v -> Holder.Reference.createIntrusive(this, v));
    }

    @Nullable @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? DEFAULT : id;
    }

    @Nullable @Override
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override
    public int size() { return byId.size(); }

    @Nullable @Override
    public T get(@Nullable ResourceKey<T> k) {
        Holder.Reference<T> h = k == null ? null : byKey.get(k);
        return h == null ? null : h.value();
    }

    @Nullable @Override
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h == null ? null : h.value();
    }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override
    public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        byKey.forEach((k, h) -> out.add(new AbstractMap.SimpleImmutableEntry<>(k, h.value())));
        return out;
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    @Override
    public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }

    @Override
    public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }

    @Override
    public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> new HolderSet.Named<>(this, t));
    }

    @Override
    public Stream<TagKey<T>> getTagNames() { return List.copyOf(tags.keySet()).stream(); }

    @Override
    public Stream<HolderSet.Named<T>> getTags() { return List.copyOf(tags.values()).stream(); }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        newTags.forEach((tag, members) -> {
            for (Holder<T> h : members) {
                if (h instanceof Holder.Reference<T> r && r.owner() == this) perHolder.computeIfAbsent(r, x -> new ArrayList<>()).add(tag);
                else throw new IllegalStateException("Can't bind " + h + " into tag " + tag.location() + " of " + key.location());
            }
        });
        for (Holder.Reference<T> h : byId) h.bindTags(perHolder.getOrDefault(h, List.of()));
        // Named sets handed out earlier stay valid: unbound ones become empty, and only bound tags stay listed.
        tags.values().forEach(s -> s.bind(List.of()));
        Map<TagKey<T>, HolderSet.Named<T>> kept = new LinkedHashMap<>();
        newTags.forEach((tag, members) -> {
            HolderSet.Named<T> set = tags.getOrDefault(tag, new HolderSet.Named<>(this, tag));
            set.bind(members);
            kept.put(tag, set);
        });
        tags.clear();
        tags.putAll(kept);
    }

    @Nullable @Override
    @SuppressWarnings("unchecked")
    public <A> A getData(DataMapType<T, A> type, ResourceKey<T> k) {
        Map<ResourceKey<T>, ?> map = dataMaps.get(type);
        return map == null ? null : (A) map.get(k);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type) {
        Map<ResourceKey<T>, ?> map = dataMaps.get(type);
        return map == null ? Map.of() : (Map<ResourceKey<T>, A>) map;
    }

    @Override
    public synchronized <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Collections.unmodifiableMap(new LinkedHashMap<>(values)));
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @Override
    public String toString() { return "Registry[" + key.location() + " (" + size() + " entries)]"; }

    /** Debug/host listing: ids in registration order. */
    public List<ResourceLocation> idsInOrder() { return byId.stream().map(h -> h.key().location()).collect(Collectors.toList()); }
}

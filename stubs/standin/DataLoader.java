// Stand-in host's data loading: reads data/ and assets/ lang files from the classpath and from added data packs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * Reads JSON from data/<namespace>/<dir>/ under the classpath roots and any added pack folders,
 * with a later root overriding an earlier one's file of the same id, and pushes lang, damage
 * types, tags, data maps, recipes and advancements straight into the global registries and the
 * given server.
 */
public final class DataLoader {
    private final List<Path> roots = new ArrayList<>();

    /** The classpath's data and lang roots (directories or jars holding data/ and assets/). */
    public DataLoader() {
        try {
            for (URL url : Collections.list(DataLoader.class.getClassLoader().getResources("data"))) {
                Path data = toPath(url.toURI());
                if (data != null) roots.add(data.getParent());
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path toPath(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            return fs.getPath("/data");
        }
        return "file".equals(uri.getScheme()) ? Path.of(uri) : null;
    }

    /** A data pack: a folder holding data/&lt;namespace&gt;/... */
    public void addPack(Path root) { roots.add(root); }

    private Map<ResourceLocation, JsonElement> files(String dir) { return files(dir, roots); }

    /** Files under data/&lt;ns&gt;/&lt;dir&gt;/ of the given roots, by id (ns:path without .json); later roots override. */
    private static Map<ResourceLocation, JsonElement> files(String dir, List<Path> roots) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) walk::iterator) {
                            String rel = base.relativize(file).toString().replace('\\', '/');
                            if (!rel.endsWith(".json")) continue;
                            String name = ns.getFileName().toString().replace("/", "");
                            out.put(ResourceLocation.fromNamespaceAndPath(name, rel.substring(0, rel.length() - 5)), read(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static JsonElement read(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** Loads everything: lang, damage types, tags, data maps, recipes, advancements. */
    public void load(MinecraftServer server) {
        loadLanguage();
        files("damage_type").forEach((id, json) -> {
            Registry<DamageType> types = RegistryAccess.global().registryOrThrow(Registries.DAMAGE_TYPE);
            if (!types.containsKey(id))
                Registry.register(types, id, DamageType.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        });
        // Only block, item, fluid and entity type tags are loaded, while the game loads tags for
        // every registry that has tag folders.
        for (String kind : List.of("block", "item", "fluid", "entity_type")) loadTags(kind);
        for (DataMapType<?, ?> type : RegisterDataMapTypesEvent.registeredTypes()) loadDataMap(type);
        server.getRecipeManager().loadJson(files("recipe"));
        Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();
        files("advancement").forEach((id, json) -> advancements.put(id, AdvancementHolder.fromJson(id, json.getAsJsonObject())));
        server.getAdvancements().replace(advancements.values());
    }

    private void loadLanguage() {
        try {
            // Only this mod's en_us file is read, while the game reads the lang files of every
            // namespace for the selected language.
            for (URL url : Collections.list(DataLoader.class.getClassLoader().getResources("assets/gardatec/lang/en_us.json")))
                try (InputStream in = url.openStream()) {
                    Language.loadStandIn(in);
                }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadTags(String kind) {
        Registry registry = BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(kind));
        Map<ResourceLocation, List<String>> raw = new HashMap<>();
        files("tags/" + kind).forEach((id, json) -> {
            List<String> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
            JsonObject o = json.getAsJsonObject();
            if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
            for (JsonElement e : o.getAsJsonArray("values"))
                values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
        });
        Map<TagKey, List<Holder>> bound = new HashMap<>();
        for (ResourceLocation id : raw.keySet())
            bound.put(TagKey.create(registry.key(), id), new ArrayList<>(resolve(registry, raw, id, new LinkedHashSet<>())));
        registry.bindTags(bound);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Set<Holder> resolve(Registry registry, Map<ResourceLocation, List<String>> raw, ResourceLocation id, Set<ResourceLocation> seen) {
        Set<Holder> out = new LinkedHashSet<>();
        if (!seen.add(id)) return out;
        for (String v : raw.getOrDefault(id, List.of())) {
            if (v.startsWith("#")) {
                out.addAll(resolve(registry, raw, ResourceLocation.parse(v.substring(1)), seen));
            } else {
                // A missing entry is skipped silently and a tag cycle is cut by the seen set,
                // where vanilla reports such tags as errors and leaves them out; the object form's
                // required flag is not read.
                registry.getHolder(ResourceLocation.parse(v)).ifPresent(h -> out.add((Holder) h));
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadDataMap(DataMapType type) {
        Registry registry = BuiltInRegistries.REGISTRY.get(type.registryKey().location());
        ResourceLocation registryId = type.registryKey().location();
        String dir = "data_maps/" + (registryId.getNamespace().equals("minecraft") ? "" : registryId.getNamespace() + "/")
                + registryId.getPath();
        Map<ResourceKey, Object> values = new HashMap<>();
        for (Path root : roots) { // each pack adds to the map; "replace": true clears what came before
            JsonElement json = files(dir, List.of(root)).get(type.id());
            if (json == null) continue;
            if (json.getAsJsonObject().has("replace") && json.getAsJsonObject().get("replace").getAsBoolean()) values.clear();
            // Only the values object is read; a NeoForge data map file's remove list is ignored
            // here.
            json.getAsJsonObject().getAsJsonObject("values").entrySet().forEach(e -> {
                Object value = type.codec().parse(JsonOps.INSTANCE,
                        e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("value")
                                ? e.getValue().getAsJsonObject().get("value") : e.getValue()).getOrThrow();
                if (e.getKey().startsWith("#")) {
                    for (Object h : registry.getTagOrEmpty(TagKey.create(registry.key(), ResourceLocation.parse(e.getKey().substring(1)))))
                        ((Holder) h).unwrapKey().ifPresent(k -> values.put((ResourceKey) k, value));
                } else {
                    values.put(ResourceKey.create(registry.key(), ResourceLocation.parse(e.getKey())), value);
                }
            });
        }
        registry.bindDataMap(type, values);
    }
}

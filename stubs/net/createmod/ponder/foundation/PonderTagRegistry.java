// Stand-in for Ponder's tag registry: index tags with their title, description, icon and components.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class PonderTagRegistry implements PonderTagRegistrationHelper<ResourceLocation> {
    public static final class Tag {
        public final ResourceLocation id;
        public String title;
        public String description;
        public boolean inIndex;
        @Nullable public ItemLike item;
        public boolean useAsIcon;
        public boolean useAsMainItem;
        public boolean registered;
        public final List<ResourceLocation> components = new ArrayList<>();

        Tag(ResourceLocation id) {
            this.id = id;
        }
    }

    public final Map<ResourceLocation, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag get(ResourceLocation id) {
        return tags.get(id);
    }

    private Tag tag(ResourceLocation id) {
        return tags.computeIfAbsent(id, Tag::new);
    }

    @Override
    public TagBuilder registerTag(ResourceLocation location) {
        Tag tag = tag(location);
        return new TagBuilder() {
            @Override
            public TagBuilder title(String title) {
                tag.title = title;
                return this;
            }

            @Override
            public TagBuilder description(String description) {
                tag.description = description;
                return this;
            }

            @Override
            public TagBuilder addToIndex() {
                tag.inIndex = true;
                return this;
            }

            @Override
            public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
                tag.item = item;
                tag.useAsIcon = useAsIcon;
                tag.useAsMainItem = useAsMainItem;
                return this;
            }

            // The tag and its fields are in tags from the registerTag call on, and register() only
            // sets the registered flag; in Ponder, a tag is registered only when register() is
            // called.
            @Override
            public void register() {
                tag.registered = true;
            }
        };
    }

    @Override
    public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation id) {
        Tag tag = tag(id);
        return new MultiTagBuilder.Tag<>() {
            @Override
            public MultiTagBuilder.Tag<ResourceLocation> add(ResourceLocation component) {
                tag.components.add(component);
                return this;
            }
        };
    }
}

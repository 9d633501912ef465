// Stand-in for NeoForge 21.1's EntityRenderersEvent: layer definitions and entity / block entity renderers registered by mods (kept in LayerDefinitions, EntityRenderers, BlockEntityRenderers).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {}

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public RegisterLayerDefinitions() {}

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            LayerDefinitions.REGISTERED.put(layer, supplier);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            EntityRenderers.register(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            BlockEntityRenderers.register(type, provider);
        }

        /** Stand-in: what has a renderer, as "entity <id>" and "block_entity <id>" lines (host report). */
        public static List<String> registered() {
            // Not a NeoForge method: it reads the renderer maps themselves, so it lists every type
            // registered there by any caller, with all entity lines before all block entity lines.
            List<String> out = new ArrayList<>();
            EntityRenderers.PROVIDERS.keySet().forEach(t -> out.add("entity " + BuiltInRegistries.ENTITY_TYPE.getKey(t)));
            BlockEntityRenderers.PROVIDERS.keySet().forEach(t -> out.add("block_entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(t)));
            return out;
        }
    }
}

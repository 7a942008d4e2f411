/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureElement;

import java.util.function.BiFunction;

public class EntityType<T extends Entity> implements FeatureElement {
    public static final EntityType<Entity> PIG = Registry.register(BuiltInRegistries.ENTITY_TYPE, "pig", new EntityType<>(Entity::new));
    public static final EntityType<ItemEntity> ITEM = Registry.register(BuiltInRegistries.ENTITY_TYPE, "item", new EntityType<>(ItemEntity::new));
    public static final EntityType<Entity> PLAYER = Registry.register(BuiltInRegistries.ENTITY_TYPE, "player", new EntityType<>(Entity::new));

    private final BiFunction<EntityType<T>, ServerLevel, T> factory;

    public EntityType(BiFunction<EntityType<T>, ServerLevel, T> factory) {
        this.factory = factory;
    }

    public T create(ServerLevel level) {
        return factory.apply(this, level);
    }

    /** La entidad guardada en el NBT, con el tipo de su id. */
    public static Entity loadEntity(CompoundTag tag, ServerLevel level) {
        // An unknown or missing id falls back to the pig type through the registry default;
        // Minecraft gives no entity for an unknown id.
        Entity entity = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getString("id"))).create(level);
        entity.load(tag);
        return entity;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toString();
    }
}

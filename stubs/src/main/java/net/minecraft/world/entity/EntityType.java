// Stand-in for Minecraft's EntityType: an entity id and how to create one; the host re-creates saved entities by id.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>("minecraft:armor_stand", ArmorStand::new);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item", ItemEntity::new);

    private final String id;
    private final Function<Level, T> factory;

    private EntityType(String id, Function<Level, T> factory) {
        this.id = id;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    /**
     * Gives null for an unknown id; Minecraft's EntityType.byString returns an empty Optional.
     */
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id);
    }

    public String getId() {
        return id;
    }

    public T m_20615_(Level level) {
        return factory.apply(level);
    }
}

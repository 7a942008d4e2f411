/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class Entity {
    private final EntityType<?> type;
    protected ServerLevel level;
    /**
     * These are whole-block coordinates here; Minecraft stores an entity's position as doubles.
     */
    private int x, y, z;

    public Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public void setPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos(x, y, z);
    }

    /**
     * This is empty here; Minecraft's entities update themselves on each tick.
     */
    public void tick() {
    }

    /** Sale del nivel. */
    public void discard() {
        if (level != null) level.removeEntity(this);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", type.toString());
        tag.putInt("x", x);
        tag.putInt("y", y);
        tag.putInt("z", z);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}

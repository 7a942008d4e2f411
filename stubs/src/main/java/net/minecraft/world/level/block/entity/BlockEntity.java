/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private LevelChunk chunk;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The state is dropped here, while Minecraft's BlockEntity keeps it as its block state.
        this.type = type;
        this.worldPosition = pos;
    }

    /** La block entity que describe el NBT, o {@code null} si su tipo no existe. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.parse(tag.getString("id")));
        if (type == null) return null;
        // If creating or loading fails here, the exception escapes, while Minecraft's loadStatic
        // logs the failure and returns null.
        BlockEntity entity = type.create(pos, state);
        entity.loadAdditional(tag);
        return entity;
    }

    public static BlockPos getPosFromTag(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    public CompoundTag saveWithId() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        tag.putInt("x", worldPosition.x());
        tag.putInt("y", worldPosition.y());
        tag.putInt("z", worldPosition.z());
        saveAdditional(tag);
        return tag;
    }

    protected void loadAdditional(CompoundTag tag) {
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public void setChunk(LevelChunk chunk) {
        this.chunk = chunk;
    }

    /** El chunk queda pendiente de guardar. */
    public void setChanged() {
        if (chunk != null) chunk.markUnsaved();
    }
}

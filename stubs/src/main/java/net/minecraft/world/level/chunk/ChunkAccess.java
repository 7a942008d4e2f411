/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ChunkAccess {
    public static final int MIN_Y = -64;

    /** Coordenadas del chunk (x, 0, z). */
    private final BlockPos pos;
    /**
     * Twelve sections cover y from -64 to 127 here, while a Minecraft overworld chunk has 24
     * sections reaching y 319.
     */
    protected final LevelChunkSection[] sections = new LevelChunkSection[12];
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private boolean unsaved;
    private boolean lightCorrect;

    protected ChunkAccess(int x, int z) {
        this.pos = new BlockPos(x, 0, z);
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public BlockPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public BlockState getBlockState(BlockPos p) {
        int i = (p.y() - MIN_Y) >> 4;
        if (i < 0 || i >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(p.x() & 15, (p.y() - MIN_Y) & 15, p.z() & 15);
    }

    /** Cambia el bloque; la block entity de un bloque que cambia se va. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        // Heightmaps are left stale and a new block never gets a block entity here, while
        // Minecraft's chunk updates its heightmaps and creates the entity.
        BlockState old = sections[(p.y() - MIN_Y) >> 4].setBlockState(p.x() & 15, (p.y() - MIN_Y) & 15, p.z() & 15, state);
        if (old != state) blockEntities.remove(p);
        markUnsaved();
        return old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** NBT de una block entity guardada, que se crea al terminar de cargar el chunk. */
    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(BlockEntity.getPosFromTag(tag), tag);
    }

    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() {
        return heightmaps.entrySet();
    }

    public Heightmap getHeightmap(Heightmap.Types type) {
        return heightmaps.get(type);
    }

    public void setHeightmap(Heightmap.Types type, Heightmap map) {
        heightmaps.put(type, map);
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public boolean tryMarkSaved() {
        boolean was = unsaved;
        unsaved = false;
        return was;
    }

    public void setLightCorrect(boolean lightCorrect) {
        this.lightCorrect = lightCorrect;
    }
}

/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class LevelChunk extends ChunkAccess {

    public LevelChunk(int x, int z) {
        super(x, z);
    }

    /** Fin de la carga: las block entities guardadas pasan a existir. */
    public void runPostLoad() {
        for (Map.Entry<BlockPos, CompoundTag> e : pendingBlockEntities.entrySet()) {
            BlockEntity entity = BlockEntity.loadStatic(e.getKey(), getBlockState(e.getKey()), e.getValue());
            if (entity == null) continue;
            entity.setChunk(this);
            blockEntities.put(entity.getBlockPos(), entity);
        }
        pendingBlockEntities.clear();
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setChunk(this);
        blockEntities.put(entity.getBlockPos(), entity);
        markUnsaved();
    }

    /** El chunk guardado: secciones (paleta e índices) y block entities. */
    public static LevelChunk read(CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(tag.getInt("xPos"), tag.getInt("zPos"));
        for (CompoundTag s : tag.getList("sections")) {
            List<BlockState> palette = new ArrayList<>();
            for (CompoundTag p : s.getList("palette")) {
                // Only each palette entry's Name is read, so every block loads in its default
                // state, unlike Minecraft, which also reads Properties.
                palette.add(BuiltInRegistries.BLOCK.getValue(Identifier.parse(p.getString("Name"))).defaultBlockState());
            }
            // Indices come as a plain int array with one entry per block, while Minecraft packs
            // them into a long array under block_states.
            int[] data = s.getIntArray("data");
            LevelChunkSection section = chunk.sections[s.getInt("Y")];
            for (int i = 0; i < data.length; i++) section.setBlockState(i & 15, i >> 8, (i >> 4) & 15, palette.get(data[i]));
        }
        // All heightmaps are recomputed from the blocks here and never read or written, while
        // Minecraft saves them under Heightmaps.
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        for (CompoundTag be : tag.getList("block_entities")) chunk.setBlockEntityNbt(be);
        chunk.runPostLoad();
        return chunk;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", getPos().x());
        tag.putInt("zPos", getPos().z());
        List<CompoundTag> out = new ArrayList<>();
        for (int y = 0; y < sections.length; y++) {
            if (sections[y].hasOnlyAir()) continue;
            List<Block> palette = new ArrayList<>();
            int[] data = new int[4096];
            for (int i = 0; i < data.length; i++) {
                Block block = sections[y].getBlockState(i & 15, i >> 8, (i >> 4) & 15).getBlock();
                if (!palette.contains(block)) palette.add(block);
                data[i] = palette.indexOf(block);
            }
            List<CompoundTag> names = new ArrayList<>();
            for (Block b : palette) {
                CompoundTag p = new CompoundTag();
                p.putString("Name", b.toString());
                names.add(p);
            }
            CompoundTag s = new CompoundTag();
            s.putInt("Y", y);
            s.putList("palette", names);
            s.putIntArray("data", data);
            out.add(s);
        }
        tag.putList("sections", out);
        List<CompoundTag> entities = new ArrayList<>();
        for (BlockEntity be : blockEntities.values()) entities.add(be.saveWithId());
        tag.putList("block_entities", entities);
        return tag;
    }
}

/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ServerLevel {
    private final Path dir;
    private final ServerChunkCache chunkSource;
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    /** El nivel guardado en esa carpeta: sus chunks y sus entidades. */
    public ServerLevel(Path dir) throws IOException {
        this.dir = dir;
        this.chunkSource = new ServerChunkCache(dir.resolve("region"));
        Path file = dir.resolve("entities.json");
        if (Files.exists(file)) {
            for (CompoundTag tag : CompoundTag.read(file).getList("Entities")) addFreshEntity(EntityType.loadEntity(tag, this));
        }
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public List<Player> players() {
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    private LevelChunk chunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.x() >> 4, pos.z() >> 4);
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        // A position in a chunk not yet in memory reads as air in this stub; Minecraft's
        // getBlockState loads or generates that chunk instead.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos);
        // The flags are ignored, and an unloaded chunk makes this return false; Minecraft uses the
        // flags for block updates and loads the chunk.
        if (chunk == null) return false;
        chunk.setBlockState(pos, state);
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return chunkAt(new BlockPos(x, 0, z)).getHeightmap(type).getFirstAvailable(x, z);
    }

    public void tick() {
        for (Entity entity : getAllEntities()) entity.tick();
    }

    /** Guarda los chunks con cambios y las entidades. */
    public void save() throws IOException {
        chunkSource.save();
        List<CompoundTag> tags = new ArrayList<>();
        for (Entity entity : entities) tags.add(entity.save());
        CompoundTag tag = new CompoundTag();
        tag.putList("Entities", tags);
        tag.write(dir.resolve("entities.json"));
    }
}

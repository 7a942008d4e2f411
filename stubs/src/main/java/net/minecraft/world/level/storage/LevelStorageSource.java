/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

import java.io.IOException;
import java.nio.file.Path;

/** La carpeta de mundos guardados. */
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public LevelStorageAccess createAccess(String levelId) {
        return new LevelStorageAccess(levelId);
    }

    /** Un mundo abierto: su carpeta y su {@code level.dat}. */
    public class LevelStorageAccess {
        private final String levelId;

        LevelStorageAccess(String levelId) {
            this.levelId = levelId;
        }

        public String getLevelId() {
            return levelId;
        }

        public Path getLevelPath(LevelResource resource) {
            return baseDir.resolve(levelId).resolve(resource.id()).normalize();
        }

        public CompoundTag getDataTag() throws IOException {
            return CompoundTag.read(getLevelPath(LevelResource.ROOT).resolve("level.dat"));
        }

        public void saveDataTag(CompoundTag tag) throws IOException {
            tag.write(getLevelPath(LevelResource.ROOT).resolve("level.dat"));
        }
    }
}

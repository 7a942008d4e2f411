/*
 * Holds the names for one game version, one field per key. The constructor fills every instance
 * field by reflection from the name map. A missing key leaves its field null. Each has-check then
 * reports whether all the names one feature reads are present, so callers can test a check before
 * using that group of names.
 */
package com.jalrinex.bigotes.agent.sp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Los nombres de una versión del juego ({@link McTables#get}), un campo por clave con el mismo
 * nombre; {@code null} donde la tabla no trae la clave. Los campos de listas vienen en CSV.
 */
final class McTable {

    /**
     * Each field's own name is the map key it is read from. Renaming a field changes which key
     * fills it, and leaves it null if no table uses the new name.
     */
    String stackClass, stackGetItem, stackIsEmptyName, stackCountField, stackEmpty;
    String containerClass, containerGet, containerSet, containerSize, playerInventory, playerEnderChest;
    String registryGetKey, blocksClass, blockAir, blockDefaultState, blockPosClass, blockRegistry;
    String cacheGetNow, chunkAccess, chunkBlockEntities, configDesc, chunkBottomY, chunkHeightmaps;
    String chunkMarkUnsaved, chunkMarkUnsavedArg, chunkPostLoad, chunkPostLoadDesc, chunkSections;
    String chunkSetBeNbt, chunkSetBeNbtDesc, chunkSetLightOn;
    String client, clientGetInstance, clientGetServer, configName, createWorldScreen;
    String creativeAdd, creativeAddDesc, creativeAddName, creativeCache, creativeDefaultTab;
    String creativeScreen, creativeSelected, creativeTabs, currentScreen, currentScreenHolder, disconnectedScreen;
    String effGetActive, effGetType, effRegistry, effHolderKey, effKeyLocation, effRemove;
    String featureElement, heightmapClass, heightmapPopulate, idClass, idNamespace;
    String isEnabledDesc, isEnabledName, itemEntityClass, itemEntityGet, itemRegistry;
    String levelChunk, levelChunkCache, levelPlayers, levelSetBlock, nbtGetString;
    String packConfigClass, packConfigDisabled, packConfigEnabled, packId, packManagerClass, packManagerDesc;
    String playerListPlayers, playerListViewDistance, posX, posZ, registries, savePathClass, savePathRoot;
    String screenClass, screenDesc, screenName, screenType, showScreenName, suggestionClass;
    String textClass, textLiteralMethod, titleScreen, worldConfigClass, worldConfigFlags, worldConfigPacks;
    String levelEntities, entityDiscard, entityBlockPos, entityRegistry, entityType;
    String serverClass, serverLevels, serverSave, serverPlayerList;
    String selectWorldScreen, sessionClass, sessionCreateClass, sessionCreateDesc, sessionCreateName;
    String sessionLevelId, sessionPath, startDesc, startName, stopDesc, stopName;
    String sectionGet, sectionHasAny, sectionSet, stateGetBlock;
    /**
     * Array fields get the value split on commas, so "a,b" becomes {"a", "b"}. An absent key
     * leaves them null, not an empty array.
     */
    String[] suggestionFilters, idReaders, stateTypes, stateMethods;

    /**
     * Walks every declared field, skips static ones, and assigns the map value stored under that
     * field's name. No key is required here: missing names only show up through the has-checks.
     */
    McTable(Map<String, String> names) {
        for (Field f : McTable.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            String v = names.get(f.getName());
            try {
                // Parses as (v == null || type is String) ? v : split. A String field gets the raw
                // text, a null stays null for both kinds, and only a non-null value for an array
                // field is split.
                f.set(this, v == null || f.getType() == String.class ? v : v.split(","));
            } catch (IllegalAccessException e) {
                // The fields are this class's own, and a failure to set one is rethrown unchecked,
                // which aborts construction.
                throw new IllegalStateException(e);
            }
        }
    }

    /** El parche de isEnabled y las búsquedas en registros de SpContent. */
    boolean hasContent() {
        return all(featureElement, isEnabledName, isEnabledDesc, registries, itemRegistry, blockRegistry,
                entityRegistry, registryGetKey, idNamespace);
    }

    /** Chunks, secciones, stacks y NBT de block entities. */
    boolean hasWorld() {
        return all(chunkAccess, chunkSetBeNbt, chunkSetBeNbtDesc, levelChunk, chunkPostLoad, chunkPostLoadDesc,
                chunkSections, sectionHasAny, sectionGet, sectionSet, stateGetBlock, blocksClass, blockAir,
                blockDefaultState, stackClass, stackGetItem, stackCountField, nbtGetString);
    }

    /** Sesión, gestor de packs, configuración de packs y del mundo, ruta de guardado. */
    boolean hasDeep() {
        return all(sessionCreateClass, sessionCreateName, sessionCreateDesc, packManagerClass, packManagerDesc,
                packConfigClass, packConfigEnabled, packConfigDisabled, packId, worldConfigClass, worldConfigPacks,
                worldConfigFlags, savePathClass, savePathRoot, sessionPath, sessionLevelId);
    }

    /**
     * stackIsEmptyName is the method SpGuard.skipStack invokes by name on a stack, so it is
     * required together with the three creative-add names.
     */
    boolean hasCreativeAdd() {
        return all(creativeAdd, creativeAddName, creativeAddDesc, stackIsEmptyName);
    }

    /** Lo que leen el barrido en caliente y sus ayudantes. */
    boolean hasHot() {
        // Many names here (stackClass, stackGetItem, blocksClass, chunkSections and others) also
        // appear in hasWorld. The two checks are evaluated independently, so either can pass while
        // the other fails.
        return all(clientGetServer, serverSave, serverPlayerList, playerListViewDistance, blockPosClass, stackClass,
                stackEmpty, serverLevels, levelChunkCache, levelPlayers, entityBlockPos, posX, posZ, cacheGetNow,
                chunkSections, chunkBottomY, sectionHasAny, sectionGet, levelSetBlock, levelEntities, entityType,
                itemEntityClass, itemEntityGet, stackGetItem, entityDiscard, playerInventory, playerEnderChest,
                containerSize, containerGet, containerSet, blocksClass, blockAir, blockDefaultState, stateGetBlock);
    }

    /** Lo que lee {@code SpWorld.clearModEffects}, con una de sus dos vías al id del efecto. */
    boolean hasEffects() {
        // Needs the common names plus one of two complete sets. For example, a table with
        // effRegistry and registryGetKey but without registries, and without effHolderKey, fails
        // both alternatives and returns false.
        return all(serverPlayerList, playerListPlayers, effGetActive, effGetType, effRemove, idNamespace)
                && (all(effHolderKey, effKeyLocation) || all(registries, effRegistry, registryGetKey));
    }

    /**
     * Returns false as soon as any argument is null. With zero arguments the loop never runs and
     * the result is true, and an empty string counts as present.
     */
    private static boolean all(String... names) {
        for (String n : names) if (n == null) return false;
        return true;
    }
}

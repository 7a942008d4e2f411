/*
 * Tests that each feature group of McTable (content, world, deep, creative add, hot, effects)
 * depends on its own entries in the name tables from McTables, so a missing name disables only
 * that group. Tests copy a version's table into a new HashMap before removing entries, leaving the
 * map returned by McTables.get untouched.
 */
package com.jalrinex.bigotes.agent.sp;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class McTableTest {

    /**
     * Every version whose table is checked to switch on all six groups.
     */
    private static final String[] VERSIONS = {"1.20.1", "1.20.4", "1.21.1", "1.21.10", "1.21.11", "26.1", "26.3"};

    @Test
    void everyTableSupportsEveryGroup() {
        for (String v : VERSIONS) {
            McTable t = new McTable(McTables.get(v));
            assertTrue(t.hasContent() && t.hasWorld() && t.hasDeep() && t.hasCreativeAdd() && t.hasHot()
                    && t.hasEffects(), v);
        }
        McTable v26_1 = new McTable(McTables.get("26.1"));
        // The 26.1 table names two id readers and no current screen holder.
        assertArrayEquals(new String[]{"read", "readNonEmpty"}, v26_1.idReaders);
        assertNull(v26_1.currentScreenHolder);
    }

    @Test
    void aMissingNameTurnsOffOnlyItsGroup() {
        assertOnlyOff("isEnabledName", McTable::hasContent);
        assertOnlyOff("chunkSetBeNbt", McTable::hasWorld);
        assertOnlyOff("packManagerDesc", McTable::hasDeep);
        assertOnlyOff("creativeAddName", McTable::hasCreativeAdd);
        assertOnlyOff("levelSetBlock", McTable::hasHot);
        assertOnlyOff("effRemove", McTable::hasEffects);
    }

    @Test
    void effectsNeedOneOfTheTwoIdRoutes() {
        // The 1.20.1 table reaches effect ids through the registry, so removing effRegistry
        // switches effects off.
        Map<String, String> old = new HashMap<>(McTables.get("1.20.1")); // registry route
        assertTrue(new McTable(old).hasEffects());
        old.remove("effRegistry");
        assertFalse(new McTable(old).hasEffects());
        // The 26.1 table uses the holder key route instead, which depends on effKeyLocation.
        Map<String, String> holder = new HashMap<>(McTables.get("26.1")); // holder key route
        holder.remove("effKeyLocation");
        assertFalse(new McTable(holder).hasEffects());
    }

    private static void assertOnlyOff(String name, Predicate<McTable> group) {
        Map<String, String> m = new HashMap<>(McTables.get("26.1"));
        m.remove(name);
        McTable t = new McTable(m);
        assertFalse(group.test(t), name);
        int on = 0;
        // A raw Predicate array needs each method reference cast, so that it gets a
        // Predicate<McTable> target type.
        for (Predicate<McTable> g : new Predicate[]{(Predicate<McTable>) McTable::hasContent,
                (Predicate<McTable>) McTable::hasWorld, (Predicate<McTable>) McTable::hasDeep,
                (Predicate<McTable>) McTable::hasCreativeAdd, (Predicate<McTable>) McTable::hasHot,
                (Predicate<McTable>) McTable::hasEffects}) {
            if (g.test(t)) on++;
        }
        // With six groups, exactly five on means only one went off, and the assertion above
        // already showed which.
        assertTrue(on == 5, name + " turned off more than its group");
    }
}

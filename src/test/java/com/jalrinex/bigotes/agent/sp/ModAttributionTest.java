/*
 * Tests that ModIndex maps a class name to the id in the fabric.mod.json of the class-path root
 * that holds the class. It also tests that SpEvents drops event listeners of mods not kept and
 * hands out the reduced invoker only during a vanilla session. setUp configures the guard to keep
 * keptmod, disarms it, and builds two loaders from TestGame.root folders. demo holds a demomod
 * root and a root without a mod file, and kept holds a keptmod root. Both loaders have a null
 * parent, so each defines its own copy of ModClass.
 */
package com.jalrinex.bigotes.agent.sp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** ModIndex and SpEvents: which mod a class, a listener or a lambda comes from. */
class ModAttributionTest {

    static final String MOD_CLASS = TestGame.P + "ModClass";

    @TempDir
    Path dir;
    URLClassLoader demo;
    URLClassLoader kept;

    @BeforeEach
    void setUp() throws Exception {
        SpLog.to(dir.toFile());
        SpGuard.configure(new McTable(TestGame.table()), new KeepList("keptmod"), dir.toFile());
        SpGuard.afterStop();
        demo = new URLClassLoader(new URL[]{TestGame.root(dir.resolve("demomod"), "demomod", "ModClass"),
            TestGame.root(dir.resolve("plain"), null, "Stack")}, null);
        kept = new URLClassLoader(new URL[]{TestGame.root(dir.resolve("keptmod"), "keptmod", "ModClass")}, null);
    }

    @Test
    void aClassBelongsToTheModOfItsRoot() {
        ModIndex index = new ModIndex(demo);
        assertEquals("demomod", index.modOf(MOD_CLASS));
        assertNull(index.modOf(TestGame.P + "Stack")); // root without fabric.mod.json
        assertNull(index.modOf("absent.Nothing"));
    }

    @Test
    void filteredLeavesOutTheListenersOfModsNotKept() throws Exception {
        Runnable keptListener = (Runnable) kept.loadClass(MOD_CLASS).getConstructor().newInstance();
        Runnable modListener = (Runnable) demo.loadClass(MOD_CLASS).getConstructor().newInstance();
        // listener() returns a lambda created inside demo's ModClass, so it is attributed to
        // demomod like the instance above.
        Runnable modLambda = (Runnable) demo.loadClass(MOD_CLASS).getMethod("listener").invoke(null);
        // Returns the handler array itself, so the result shows which listeners were passed on.
        Function<Runnable[], Object> factory = handlers -> handlers;

        Object vanillaInvoker = SpEvents.filtered(factory, new Runnable[]{keptListener, modListener, modLambda});
        // Both demomod listeners are dropped and the array keeps its Runnable[] type.
        assertArrayEquals(new Runnable[]{keptListener}, (Runnable[]) vanillaInvoker);
        assertEquals(Runnable[].class, vanillaInvoker.getClass());
        // Null when no listener is dropped, so the caller keeps its normal invoker.
        assertNull(SpEvents.filtered(factory, new Runnable[]{keptListener}));
    }

    @Test
    void pickHandsOutTheVanillaInvokerOnlyWhileVanilla() {
        Object normal = "normal";
        Object vanilla = "vanilla";
        assertSame(normal, SpEvents.pick(normal, vanilla));
        // Arms the vanilla state.
        SpGuard.onSession(new TestGame.Session(new File("w").toPath()));
        assertSame(vanilla, SpEvents.pick(normal, vanilla));
        // With no vanilla invoker, the normal one is used even while armed.
        assertSame(normal, SpEvents.pick(normal, null));
        SpGuard.afterStop();
    }
}

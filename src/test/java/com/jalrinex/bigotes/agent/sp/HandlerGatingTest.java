/*
 * Tests that HandlerGating rewrites a class holding merged mixin handlers. Handlers from a hidden
 * mixin give a neutral result while SpGuard reports a vanilla session, and run their own body
 * otherwise. merged() builds the input by reading Merged's class file and turning @From and @Index
 * into the Mixin annotations the gating reads. Raw supplies the unmodified body of the overwritten
 * greet. The rewritten bytes are loaded through Loader and invoked by name through call().
 * SpGuard.onSession arms the vanilla state and SpGuard.afterStop disarms it, and disarm() repeats
 * the latter after each test so an armed state never reaches the next test.
 */
package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.asm.ClassReader;
import com.jalrinex.bigotes.shaded.asm.ClassWriter;
import com.jalrinex.bigotes.shaded.asm.tree.AnnotationNode;
import com.jalrinex.bigotes.shaded.asm.tree.ClassNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodNode;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Handlers merged into a class, gated by the mixin they came from. */
class HandlerGatingTest {

    /** The mixin a handler came from; {@link #merged} turns it into {@code @MixinMerged}, which source can't carry. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface From {
        String value();
    }

    /** The index of a {@code @ModifyArg}, which {@link #merged} puts there: Mixin's processor bars it outside a mixin. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Index {
        int value();
    }

    /** A game class as Mixin leaves it: handlers of a hidden and a kept mixin merged in. */
    public static class Merged {
        /**
         * Incremented only when the tick handler's body runs, so the test reads it to see whether
         * that handler was gated.
         */
        public int ticks;
        /**
         * Written by the state handler, whose StringBuilder parameter is listed as stateful in the
         * test, so it keeps running even while vanilla.
         */
        public StringBuilder state = new StringBuilder();

        @From("demo.Hidden")
        public void handler$zza000$demo$tick(CallbackInfo ci) {
            ticks++;
        }

        @From("demo.Hidden")
        public int modifyReturnValue$zza001$demo$twice(int original) {
            return original * 2;
        }

        @From("demo.Hidden")
        public boolean wrapWithCondition$zza002$demo$skip(String message) {
            // Returns false so that the gated neutral value, true, is visibly different.
            return false;
        }

        @From("demo.Hidden")
        public String wrapOperation$zza003$demo$wrap(String a, int b, Operation<String> original) {
            // When gated, the original operation runs instead, which the test's operation turns
            // into "a2".
            return "wrapped";
        }

        /** An {@code @Overwrite}: the raw class has the original body. */
        @From("demo.Hidden")
        public String greet() {
            return "modded";
        }

        @From("demo.Hidden")
        public void handler$zza004$demo$state(StringBuilder sb, CallbackInfo ci) {
            state.append("set");
        }

        @From("demo.Hidden")
        public int handler$zza005$demo$odd() {
            // Returns int with no CallbackInfo, which the gating reports as unsupported rather
            // than gating or keeping.
            return 1;
        }

        /** A {@code @ModifyArg} that takes all the call's arguments and modifies the second. */
        @From("demo.Hidden")
        @Index(1)
        public String modify$zza007$demo$second(String first, String second) {
            // When gated, the argument at index 1 passes through unchanged, so the call yields
            // "b".
            return "modded";
        }

        @From("demo.Kept")
        public int modifyReturnValue$zza006$demo$plusOne(int original) {
            return original + 1;
        }
    }

    /** The same class before Mixin. */
    public static class Raw {
        public String greet() {
            return "vanilla";
        }
    }

    /**
     * A fresh loader whose parent is the test's loader, so the rewritten class gets its own Class
     * object beside Merged while CallbackInfo and Operation still resolve through the parent.
     */
    static final class Loader extends ClassLoader {
        Loader() {
            super(HandlerGatingTest.class.getClassLoader());
        }

        Class<?> define(byte[] bytes) {
            // A null name lets defineClass take the class name from the bytes themselves.
            return defineClass(null, bytes, 0, bytes.length);
        }
    }

    /** {@link Merged} with {@code @MixinMerged(mixin = ...)} where the source says {@code @From}, and {@code @ModifyArg(index = ...)} for {@code @Index}. */
    static byte[] merged() throws Exception {
        ClassNode cn = new ClassNode();
        // Reads Merged's own class file from the class path, with flags 0 so frames and debug data
        // are kept as compiled.
        new ClassReader(TestGame.bytes(Merged.class.getName().replace('.', '/'))).accept(cn, 0);
        for (MethodNode m : cn.methods) {
            if (m.visibleAnnotations == null) continue;
            for (AnnotationNode a : m.visibleAnnotations) {
                // Every visible method annotation in Merged is @From or @Index, since both have
                // runtime retention, so each one is renamed; the check uses the nested descriptor
                // ending in "$Index;".
                boolean index = a.desc.endsWith("$Index;");
                a.desc = index ? "Lorg/spongepowered/asm/mixin/injection/ModifyArg;" : HandlerGating.MIXIN_MERGED;
                // An ASM annotation's values alternate name and value, so index 0 is the element
                // name "value", replaced by "index" or "mixin" while the value itself stays.
                a.values.set(0, index ? "index" : "mixin");
            }
        }
        // With flags 0 nothing is recomputed; no method body changed, so the copied frames and max
        // sizes remain valid.
        ClassWriter cw = new ClassWriter(0);
        cn.accept(cw);
        return cw.toByteArray();
    }

    @AfterEach
    void disarm() {
        // Disarms the guard even when a test fails while armed.
        SpGuard.afterStop();
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first public method with that name; each handler name in Merged is unique, so
        // no overload is ever chosen by mistake.
        for (var m : target.getClass().getMethods()) if (m.getName().equals(name)) return m.invoke(target, args);
        throw new NoSuchMethodException(name);
    }

    @Test
    void hiddenHandlersGiveTheirNeutralOnlyWhileTheWorldIsVanilla() throws Exception {
        byte[] raw = TestGame.bytes(Raw.class.getName().replace('.', '/'));
        // Any class name is answered with Raw's bytes, from which the vanilla body of the
        // overwritten greet is taken; the array lists parameter types that make a handler
        // stateful.
        HandlerGating.Result r = HandlerGating.apply(merged(), "demo.Hidden"::equals, name -> raw,
                new String[]{"Ljava/lang/StringBuilder;"});
        // Six gated: tick, twice, skip, wrap, greet and second; the odd handler is counted only as
        // unsupported.
        assertEquals(6, r.gated);
        assertEquals(2, r.kept); // the kept mixin and the state handler
        assertEquals(1, r.stateful);
        assertEquals(List.of("handler$zza005$demo$odd()I [demo.Hidden]"), r.unsupported);

        Object merged = new Loader().define(r.bytes).getConstructor().newInstance();
        Operation<String> op = args -> args[0] + "" + args[1];
        // Any session object arms the vanilla state.
        SpGuard.onSession(new Object());
        // The cast keeps the varargs array as one null CallbackInfo instead of a null array.
        call(merged, "handler$zza000$demo$tick", (Object) null);
        call(merged, "handler$zza004$demo$state", new StringBuilder(), null);
        assertEquals(0, merged.getClass().getField("ticks").get(merged));
        assertEquals("set", merged.getClass().getField("state").get(merged).toString());
        // A gated return-value modifier hands back the original: 3, not 3 * 2.
        assertEquals(3, call(merged, "modifyReturnValue$zza001$demo$twice", 3));
        // A gated condition answers true, so the wrapped call still happens.
        assertEquals(true, call(merged, "wrapWithCondition$zza002$demo$skip", "hi"));
        // The gated wrapper calls the original operation with its arguments: "a" + "" + 2 gives
        // "a2".
        assertEquals("a2", call(merged, "wrapOperation$zza003$demo$wrap", "a", 2, op));
        assertEquals("vanilla", call(merged, "greet"));
        assertEquals("b", call(merged, "modify$zza007$demo$second", "a", "b"));
        // The kept mixin runs even while vanilla: 3 + 1 = 4.
        assertEquals(4, call(merged, "modifyReturnValue$zza006$demo$plusOne", 3));

        // Once disarmed, every gated handler runs its own body again.
        SpGuard.afterStop();
        call(merged, "handler$zza000$demo$tick", (Object) null);
        assertEquals(1, merged.getClass().getField("ticks").get(merged));
        assertEquals(6, call(merged, "modifyReturnValue$zza001$demo$twice", 3));
        assertEquals(false, call(merged, "wrapWithCondition$zza002$demo$skip", "hi"));
        assertEquals("wrapped", call(merged, "wrapOperation$zza003$demo$wrap", "a", 2, op));
        assertEquals("modded", call(merged, "greet"));
        assertEquals("modded", call(merged, "modify$zza007$demo$second", "a", "b"));
    }

    @Test
    void nothingIsRewrittenWhenNoMixinIsHidden() throws Exception {
        HandlerGating.Result r = HandlerGating.apply(merged(), mixin -> false);
        // No hidden mixin means no rewrite, shown by null bytes, and all nine annotated methods
        // count as kept.
        assertNull(r.bytes);
        assertEquals(9, r.kept);
    }
}

package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.asm.ClassReader;
import com.jalrinex.bigotes.shaded.asm.ClassWriter;
import com.jalrinex.bigotes.shaded.asm.Opcodes;
import com.jalrinex.bigotes.shaded.asm.Type;
import com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.ClassNode;
import com.jalrinex.bigotes.shaded.asm.tree.FrameNode;
import com.jalrinex.bigotes.shaded.asm.tree.InsnList;
import com.jalrinex.bigotes.shaded.asm.tree.InsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.JumpInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.LabelNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodNode;
import com.jalrinex.bigotes.shaded.asm.tree.TypeInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.VarInsnNode;

/**
 * Patches a Minecraft client class for Singleplayer Control, using the version table:
 *  - the client class: a gate at the top of the integrated-server start method and a hook
 *    before every return of the stop method,
 *  - the class with the screen method: a filter that lets the guard replace the Screen.
 *
 * If the class does not have exactly the expected methods, it patches nothing.
 */
final class ClientPatch implements Opcodes {

    /** Guard internal name, the runtime dependency of the patched bytecode. */
    static final String GUARD = "com/jalrinex/bigotes/agent/sp/SpGuard";

    private ClientPatch() {}

    /**
     * Applies the hooks to the given class.
     *
     * @return the new bytecode, or null if the patched method count does not match the expected one.
     */
    static byte[] apply(byte[] bytes, McTable table, boolean isClient, boolean isScreens) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int expected = (isClient ? 2 : 0) + (isScreens ? 1 : 0);
        int matched = 0;
        for (MethodNode m : cn.methods) {
            if (isClient && m.name.equals(table.startName) && m.desc.equals(table.startDesc)) {
                patchStart(m, table);
                matched++;
            } else if (isClient && m.name.equals(table.stopName) && m.desc.equals(table.stopDesc)) {
                patchStop(m);
                matched++;
            } else if (isScreens && m.name.equals(table.screenName)
                && m.desc.equals(table.screenDesc)) {
                patchSetScreen(m, table);
                matched++;
            }
        }
        // Partial patching not allowed: if the count differs, we return nothing.
        if (matched != expected) {
            SpLog.log("la clase " + cn.name + " no coincide con la tabla de la versión: parcheados "
                + matched + " de " + expected + " métodos → el control de singleplayer NO está activo");
            return null;
        }
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        SpLog.log("clase " + cn.name + " parcheada ("
            + (isClient ? "arranque y cierre del mundo local" : "")
            + (isClient && isScreens ? " + " : "")
            + (isScreens ? "pantallas de mundo" : "") + ")");
        return cw.toByteArray();
    }

    /** Top of the start method: returns early if the guard refuses, and marks the start. */
    private static void patchStart(MethodNode m, McTable table) {
        LabelNode ok = new LabelNode();
        InsnList pre = new InsnList();
        pre.add(new VarInsnNode(ALOAD, 0)); // this
        pre.add(new VarInsnNode(ALOAD, sessionLocal(m, table)));
        pre.add(new MethodInsnNode(INVOKESTATIC, GUARD, "beforeStart",
            "(Ljava/lang/Object;Ljava/lang/Object;)Z", false));
        pre.add(new JumpInsnNode(IFEQ, ok));
        pre.add(new InsnNode(RETURN)); // refused: the server is never started
        pre.add(ok);
        // Frame at the branch target, added only if the method does not start with one.
        addFrameIfNeeded(m, pre, ok);
        // "started" goes right after the first no-arg virtual call on the client class
        // (the internal disconnect()); if none is found, it goes at the top.
        MethodInsnNode disconnect = null;
        for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof MethodInsnNode mi
                && mi.desc.equals("()V")
                && mi.owner.equals(table.client)
                && mi.getOpcode() == INVOKEVIRTUAL) {
                disconnect = mi;
                break;
            }
        }
        MethodInsnNode running = new MethodInsnNode(INVOKESTATIC, GUARD, "started", "()V", false);
        if (disconnect != null) {
            m.instructions.insert(disconnect, running);
        } else {
            SpLog.log("no se encontró la llamada interna a disconnect() en startIntegratedServer: el flag se enciende al entrar");
            if (!(pre.getLast() instanceof FrameNode)) {
                // The call separates ok from the method's own first frame: ok needs its own.
                pre.add(new FrameNode(F_SAME, 0, null, 0, null));
            }
            pre.add(running);
        }
        m.instructions.insert(pre);
    }

    /** Local slot of the session parameter of the method, or 1 if there is none. */
    static int sessionLocal(MethodNode m, McTable table) {
        Type[] args = Type.getArgumentTypes(m.desc);
        int slot = 1; // this occupa el 0
        for (Type t : args) {
            if (table.sessionClass != null
                && t.getSort() == Type.OBJECT
                && t.getInternalName().equals(table.sessionClass)) {
                return slot;
            }
            slot += t.getSize();
        }
        return 1;
    }

    /** Before every return of the stop method: notifies the guard. */
    private static void patchStop(MethodNode m) {
        for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n.getOpcode() == RETURN) {
                m.instructions.insertBefore(n,
                    new MethodInsnNode(INVOKESTATIC, GUARD, "afterStop", "()V", false));
            }
        }
    }

    /** Head of the screen method: the guard returns the Screen to use, stored back into parameter 1. */
    private static void patchSetScreen(MethodNode m, McTable table) {
        InsnList pre = new InsnList();
        pre.add(new VarInsnNode(ALOAD, 0)); // this
        pre.add(new VarInsnNode(ALOAD, 1)); // original screen
        pre.add(new MethodInsnNode(INVOKESTATIC, GUARD, "filterScreen",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false));
        pre.add(new TypeInsnNode(CHECKCAST, table.screenType)); // Object -> Screen
        pre.add(new VarInsnNode(ASTORE, 1));
        m.instructions.insert(pre);
    }

    /** Adds a same-frame after the label unless the first real instruction is already a frame. */
    static void addFrameIfNeeded(MethodNode m, InsnList pre, LabelNode ok) {
        AbstractInsnNode first = m.instructions.getFirst();
        while (first != null && first.getOpcode() < 0 && !(first instanceof FrameNode)) {
            first = first.getNext(); // skip labels/line numbers
        }
        if (!(first instanceof FrameNode)) {
            pre.add(new FrameNode(F_SAME, 0, null, 0, null));
        }
    }
}

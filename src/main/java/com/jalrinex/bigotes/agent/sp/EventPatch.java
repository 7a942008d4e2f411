package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.asm.ClassReader;
import com.jalrinex.bigotes.shaded.asm.ClassWriter;
import com.jalrinex.bigotes.shaded.asm.Opcodes;
import com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.ClassNode;
import com.jalrinex.bigotes.shaded.asm.tree.FieldInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.FieldNode;
import com.jalrinex.bigotes.shaded.asm.tree.InsnList;
import com.jalrinex.bigotes.shaded.asm.tree.InsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodNode;
import com.jalrinex.bigotes.shaded.asm.tree.VarInsnNode;

/**
 * Parches de eventos de Fabric API para filtrar los listeners de mods apagados.
 *
 * - {@link #patchEvent}: añade a {@code Event} el campo {@code eth$vanilla} y
 *   reescribe {@code invoker()} para que devuelva {@code SpEvents.pick(invoker, eth$vanilla)}.
 * - {@link #patchArrayBacked}: en {@code ArrayBackedEvent.update()}, tras asignar
 *   {@code invoker}, llena {@code eth$vanilla} con
 *   {@code SpEvents.filtered(invokerFactory, handlers)}.
 * Si la clase no es la esperada, se deja sin parchear.
 */
final class EventPatch implements Opcodes {

    static final String EVENT = "net/fabricmc/fabric/api/event/Event";
    static final String ARRAY_BACKED = "net/fabricmc/fabric/impl/base/event/ArrayBackedEvent";
    private static final String FIELD = "eth$vanilla";
    private static final String EVENTS = "com/jalrinex/bigotes/agent/sp/SpEvents";

    private EventPatch() {}

    /**
     * {@code Event.invoker()} → {@code SpEvents.pick(this.invoker, this.eth$vanilla)}.
     * Exige que la clase tenga también {@code register(Object)}.
     */
    static byte[] patchEvent(byte[] bytes) {
        ClassNode cn = read(bytes);
        MethodNode invoker = find(cn, "invoker", "()Ljava/lang/Object;");
        if (invoker == null || find(cn, "register", "(Ljava/lang/Object;)V") == null) {
            SpLog.log("Event de Fabric API distinto al esperado: los listeners de mods apagados NO se filtran");
            return null;
        }
        cn.fields.add(new FieldNode(ACC_PUBLIC | ACC_VOLATILE | ACC_SYNTHETIC, FIELD, "Ljava/lang/Object;", null, null));
        InsnList body = new InsnList();
        body.add(new VarInsnNode(ALOAD, 0));
        body.add(new FieldInsnNode(GETFIELD, EVENT, "invoker", "Ljava/lang/Object;"));
        body.add(new VarInsnNode(ALOAD, 0));
        body.add(new FieldInsnNode(GETFIELD, EVENT, FIELD, "Ljava/lang/Object;"));
        body.add(new MethodInsnNode(INVOKESTATIC, EVENTS, "pick",
                "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false));
        body.add(new InsnNode(ARETURN));
        invoker.instructions = body; // cuerpo lineal, sin saltos
        invoker.tryCatchBlocks.clear();
        invoker.localVariables = null;
        return write(cn);
    }

    /** En {@code ArrayBackedEvent.update()}, justo después del PUTFIELD de {@code invoker}. */
    static byte[] patchArrayBacked(byte[] bytes) {
        ClassNode cn = read(bytes);
        MethodNode update = find(cn, "update", "()V");
        if (update == null) {
            SpLog.log("ArrayBackedEvent sin update(): los listeners de mods apagados NO se filtran");
            return null;
        }
        AbstractInsnNode put = null;
        for (AbstractInsnNode n = update.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof FieldInsnNode f && n.getOpcode() == PUTFIELD
                    && f.name.equals("invoker")) {
                put = n; // primera asignación de invoker
                break;
            }
        }
        // se exige que la clase tenga los campos esperados; si no, no se parchea
        boolean hasFactory = false, hasHandlers = false;
        for (FieldNode f : cn.fields) {
            if (f.name.equals("invokerFactory") && f.desc.equals("Ljava/util/function/Function;")) hasFactory = true;
            if (f.name.equals("handlers") && f.desc.equals("[Ljava/lang/Object;")) hasHandlers = true;
        }
        if (put == null || !hasFactory || !hasHandlers) {
            SpLog.log("ArrayBackedEvent distinto al esperado: los listeners de mods apagados NO se filtran");
            return null;
        }
        InsnList add = new InsnList();
        add.add(new VarInsnNode(ALOAD, 0)); // this = destino del PUTFIELD
        add.add(new VarInsnNode(ALOAD, 0));
        add.add(new FieldInsnNode(GETFIELD, ARRAY_BACKED, "invokerFactory", "Ljava/util/function/Function;"));
        add.add(new VarInsnNode(ALOAD, 0));
        add.add(new FieldInsnNode(GETFIELD, ARRAY_BACKED, "handlers", "[Ljava/lang/Object;"));
        add.add(new MethodInsnNode(INVOKESTATIC, EVENTS, "filtered",
                "(Ljava/util/function/Function;[Ljava/lang/Object;)Ljava/lang/Object;", false));
        add.add(new FieldInsnNode(PUTFIELD, EVENT, FIELD, "Ljava/lang/Object;"));
        update.instructions.insert(put, add); // tras this.invoker = ...
        return write(cn);
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        return cn;
    }

    private static byte[] write(ClassNode cn) {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        return cw.toByteArray();
    }

    private static MethodNode find(ClassNode cn, String name, String desc) {
        for (MethodNode m : cn.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) return m;
        }
        return null;
    }
}

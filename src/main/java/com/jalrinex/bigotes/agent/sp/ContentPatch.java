package com.jalrinex.bigotes.agent.sp;

import com.jalrinex.bigotes.shaded.asm.ClassReader;
import com.jalrinex.bigotes.shaded.asm.ClassWriter;
import com.jalrinex.bigotes.shaded.asm.Opcodes;
import com.jalrinex.bigotes.shaded.asm.Type;
import com.jalrinex.bigotes.shaded.asm.tree.AbstractInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.ClassNode;
import com.jalrinex.bigotes.shaded.asm.tree.InsnList;
import com.jalrinex.bigotes.shaded.asm.tree.InsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.JumpInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.LabelNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.MethodNode;
import com.jalrinex.bigotes.shaded.asm.tree.TypeInsnNode;
import com.jalrinex.bigotes.shaded.asm.tree.VarInsnNode;

import java.util.Arrays;

/**
 * Parches de contenido: ocultan en singleplayer el contenido de mods vía
 * {@code SpGuard}. Cada parche localiza el método por nombre+firma; si no lo
 * encuentra, la clase se deja sin parchear.
 */
final class ContentPatch implements Opcodes {

    static final String COMMAND_NODE = "com/mojang/brigadier/tree/CommandNode";

    private ContentPatch() {}

    /** Antepone a {@code isEnabled} un {@code if (SpGuard.hiddenElement(this)) return false;}. */
    static byte[] patchIsEnabled(byte[] bytes, McTable table) {
        return patch(bytes, table.isEnabledName, table.isEnabledDesc, "hiddenElement");
    }

    /** CommandNode.canUse(Object): devuelve false si {@code SpGuard.hiddenCommand(this)}. */
    static byte[] patchCanUse(byte[] bytes) {
        return patch(bytes, "canUse", "(Ljava/lang/Object;)Z", "hiddenCommand");
    }

    /**
     * A los métodos estáticos de filtrado de sugerencias ({@code table.suggestionFilters})
     * cuyo primer argumento es un {@code Iterable} y que reciben una {@code Function}
     * se les antepone {@code iterable = SpGuard.filterSuggestions(iterable, function)}.
     */
    static byte[] patchSuggestions(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!Arrays.asList(table.suggestionFilters).contains(m.name)
                    || !m.desc.startsWith("(Ljava/lang/Iterable;")
                    || (m.access & ACC_STATIC) == 0) {
                continue; // static (Iterable, ...)
            }
            Type[] args = Type.getArgumentTypes(m.desc);
            int fn = -1;
            for (int i = 0; i < args.length; i++) {
                if (args[i].getInternalName().equals("java/util/function/Function")) {
                    fn = i; // primer argumento de tipo Function
                    break;
                }
            }
            if (fn < 0) continue;
            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 0)); // candidatos
            pro.add(new VarInsnNode(ALOAD, fn)); // la Function
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "filterSuggestions",
                    "(Ljava/lang/Iterable;Ljava/util/function/Function;)Ljava/lang/Iterable;", false));
            pro.add(new VarInsnNode(ASTORE, 0));
            m.instructions.insert(pro);
            done++;
        }
        return finish(cn, done, "sugerencias de ids de comandos");
    }

    /**
     * Readers de ids de comando ({@code (StringReader)L<idClass>;}): antes de cada
     * retorno se llama a {@code SpGuard.checkCommandId} con el id leído.
     */
    static byte[] patchIdReaders(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!Arrays.asList(table.idReaders).contains(m.name)
                    || !m.desc.equals("(Lcom/mojang/brigadier/StringReader;)L" + table.idClass + ";")) {
                continue;
            }
            for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
                if (n.getOpcode() != ARETURN) continue;
                InsnList chk = new InsnList();
                chk.add(new InsnNode(DUP));
                chk.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "checkCommandId",
                        "(Ljava/lang/Object;)V", false));
                m.instructions.insertBefore(n, chk);
            }
            done++;
        }
        return finish(cn, done, "ids escritos en comandos");
    }

    /**
     * Altas a pestañas del creativo: si {@code SpGuard.skipStack(stack)} es true,
     * el método retorna sin añadir el stack.
     */
    static byte[] patchCreativeAdd(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals(table.creativeAddName)
                    || !m.desc.equals(table.creativeAddDesc)
                    || (m.access & ACC_ABSTRACT) != 0) {
                continue;
            }
            LabelNode go = new LabelNode();
            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 1)); // el stack que se iba a añadir
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "skipStack",
                    "(Ljava/lang/Object;)Z", false));
            pro.add(new JumpInsnNode(IFEQ, go));
            pro.add(new InsnNode(RETURN));
            pro.add(go);
            ClientPatch.addFrameIfNeeded(m, pro, go);
            m.instructions.insert(pro);
            done++;
        }
        return finish(cn, done, "altas vacías a pestañas del creativo");
    }

    /**
     * Constructores de la pila que llaman a {@code Object.<init>}: antes de cada
     * retorno se llama a {@code SpGuard.afterStack(this)}.
     */
    static byte[] patchStackCtors(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals("<init>") || !callsObjectInit(m)) continue;
            for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
                if (n.getOpcode() != RETURN) continue;
                InsnList hook = new InsnList();
                hook.add(new VarInsnNode(ALOAD, 0));
                hook.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "afterStack",
                        "(Ljava/lang/Object;)V", false));
                m.instructions.insertBefore(n, hook);
            }
            done++;
        }
        return finish(cn, done, "constructores de ItemStack (items de mods vacíos)");
    }

    private static boolean callsObjectInit(MethodNode m) {
        for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n.getOpcode() == INVOKESPECIAL
                    && ((MethodInsnNode) n).owner.equals("java/lang/Object")
                    && ((MethodInsnNode) n).name.equals("<init>")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carga de block entities de un chunk: antepone
     * {@code if (SpGuard.dropBlockEntity(<primer arg>)) return;}.
     */
    static byte[] patchDropBlockEntity(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals(table.chunkSetBeNbt)
                    || !m.desc.equals(table.chunkSetBeNbtDesc)
                    || (m.access & (ACC_STATIC | ACC_ABSTRACT)) != 0) {
                continue;
            }
            LabelNode go = new LabelNode();
            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 1)); // primer argumento
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "dropBlockEntity",
                    "(Ljava/lang/Object;)Z", false));
            pro.add(new JumpInsnNode(IFEQ, go));
            pro.add(new InsnNode(RETURN));
            pro.add(go);
            ClientPatch.addFrameIfNeeded(m, pro, go);
            m.instructions.insert(pro);
            done++;
        }
        return finish(cn, done, "block entities de mods al cargar un chunk");
    }

    /** Post-carga de un chunk: antepone {@code SpGuard.beforePostLoad(this)}. */
    static byte[] patchPostLoad(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals(table.chunkPostLoad)
                    || !m.desc.equals(table.chunkPostLoadDesc)
                    || (m.access & (ACC_STATIC | ACC_ABSTRACT)) != 0) {
                continue;
            }
            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 0)); // this = el chunk
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "beforePostLoad",
                    "(Ljava/lang/Object;)V", false));
            m.instructions.insert(pro);
            done++;
        }
        return finish(cn, done, "bloques de mods al cargar un chunk");
    }

    /**
     * Creación de la sesión del mundo: antes de cada retorno se pasa el objeto
     * devuelto a {@code SpGuard.onSession} y se devuelve el mismo objeto.
     */
    static byte[] patchSessionCreate(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals(table.sessionCreateName)
                    || !m.desc.equals(table.sessionCreateDesc)
                    || (m.access & ACC_STATIC) != 0) continue;
            for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
                if (n.getOpcode() != ARETURN) continue;
                InsnList hook = new InsnList();
                hook.add(new InsnNode(DUP)); // el retorno se queda en la pila
                hook.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "onSession",
                        "(Ljava/lang/Object;)V", false));
                m.instructions.insertBefore(n, hook);
            }
            done++;
        }
        return finish(cn, done, "sesión del mundo (armado antes de cargar sus datos)");
    }

    /**
     * Constructor del gestor de packs ({@code table.packManagerDesc}): al entrar,
     * el segundo argumento se reemplaza por
     * {@code (List) SpGuard.filterDataPacks(arg1, arg2)}.
     */
    static byte[] patchPackManager(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals("<init>") || !m.desc.equals(table.packManagerDesc)) continue;
            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 1)); // primer argumento
            pro.add(new VarInsnNode(ALOAD, 2)); // segundo argumento (la lista de packs)
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "filterDataPacks",
                    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false));
            pro.add(new TypeInsnNode(CHECKCAST, "java/util/List"));
            pro.add(new VarInsnNode(ASTORE, 2));
            m.instructions.insert(pro);
            done++;
        }
        return finish(cn, done, "packs de datos de mods en el servidor integrado");
    }

    /**
     * Configuración estática de datapacks del mundo ({@code table.configName}):
     * cada valor devuelto pasa por
     * {@code SpGuard.keepMissingPacks(retorno, arg1)} y se vuelve a castear al
     * tipo de retorno del método.
     */
    static byte[] patchPackConfig(byte[] bytes, McTable table) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);
        int done = 0;
        for (MethodNode m : cn.methods) {
            if (!m.name.equals(table.configName)
                    || !m.desc.equals(table.configDesc) || (m.access & ACC_STATIC) == 0) continue;
            String ret = Type.getReturnType(m.desc).getInternalName(); // el tipo devuelto por el ARETURN
            for (AbstractInsnNode n = m.instructions.getFirst(); n != null; n = n.getNext()) {
                if (n.getOpcode() != ARETURN) continue;
                InsnList epilogue = new InsnList();
                epilogue.add(new VarInsnNode(ALOAD, 1)); // segundo argumento del método estático
                epilogue.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, "keepMissingPacks",
                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false));
                epilogue.add(new TypeInsnNode(CHECKCAST, ret));
                m.instructions.insertBefore(n, epilogue);
            }
            done++;
        }
        return finish(cn, done, "datapacks activos del mundo");
    }

    private static byte[] finish(ClassNode cn, int done, String what) {
        if (done == 0) {
            SpLog.log("la clase " + cn.name + " no tiene los métodos esperados → " + what + " de mods NO se ocultan");
            return null; // sin métodos parcheados la clase queda como estaba
        }
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(cw);
        SpLog.log("clase " + cn.name + " parcheada (" + done + " método(s): " + what + " de mods ocultos en singleplayer)");
        return cw.toByteArray();
    }

    /** Antepone al método {@code this.<name><desc>} un {@code if(SpGuard.<guard>(this)) return false;}. */
    private static byte[] patch(byte[] bytes, String name, String desc, String guard) {
        ClassNode cn = new ClassNode();
        new ClassReader(bytes).accept(cn, 0);

        for (MethodNode m : cn.methods) {
            if (!m.name.equals(name) || !m.desc.equals(desc) || (m.access & ACC_ABSTRACT) != 0) continue;
            LabelNode go = new LabelNode();

            InsnList pro = new InsnList();
            pro.add(new VarInsnNode(ALOAD, 0)); // this
            pro.add(new MethodInsnNode(INVOKESTATIC, ClientPatch.GUARD, guard, "(Ljava/lang/Object;)Z", false));
            pro.add(new JumpInsnNode(IFEQ, go));
            pro.add(new InsnNode(ICONST_0)); // false
            pro.add(new InsnNode(IRETURN));
            pro.add(go);
            ClientPatch.addFrameIfNeeded(m, pro, go);

            m.instructions.insert(pro); // al inicio del método

            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            SpLog.log("clase " + cn.name + " parcheada (" + name + ": contenido de mods oculto en singleplayer)");
            return cw.toByteArray();
        }
        SpLog.log("la clase " + cn.name + " no tiene " + name + desc + " → ese contenido NO se oculta");
        return null;
    }
}

/* Sustituto de Fabric Loader para la demo: solo lo que usan el agente, la demo y demomod. */
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carga el juego y los mods desde su propio class path y les aplica los mixins de los mods al
 * definirlos. De los mixins solo hace {@code @Inject} en {@code HEAD}: el handler pasa a la clase
 * destino con el nombre y el {@code @MixinMerged} que le da Mixin, y se llama al entrar al método.
 */
public final class KnotClassLoader extends URLClassLoader {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    /** Un mixin leído de la configuración de su mod. */
    private record Mixin(String modId, ClassNode node) {
    }

    /** Clase destino → mixins que la modifican. */
    private final Map<String, List<Mixin>> mixins = new HashMap<>();
    private int merged;

    KnotClassLoader(URL[] urls, ClassLoader parent) throws IOException {
        super(urls, parent);
        Enumeration<URL> mods = findResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod = json(mods.nextElement());
            if (!mod.has("mixins")) continue;
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                JsonObject json = json(findResource(config.getAsString()));
                String pkg = json.get("package").getAsString();
                // Only each config's package and common mixins list are read, and the client and
                // server lists, priority and refmap that Mixin also honours are ignored.
                for (JsonElement name : json.getAsJsonArray("mixins")) addMixin(mod.get("id").getAsString(), pkg + "." + name.getAsString());
            }
        }
    }

    private static JsonObject json(URL url) throws IOException {
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private void addMixin(String modId, String className) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = findResource(className.replace('.', '/') + ".class").openStream()) {
            new ClassReader(in).accept(node, 0);
        }
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals(MIXIN)) continue;
            // Targets come only from class literals in value, and string targets, which Mixin also
            // accepts, are not read.
            for (Object target : (List<?>) value(a, "value")) {
                mixins.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(new Mixin(modId, node));
            }
        }
    }

    private static Object value(AnnotationNode a, String key) {
        for (int i = 0; i + 1 < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            // El propio arranque y el JDK vienen del cargador padre.
            if (c == null && !name.startsWith("java.") && !name.startsWith("net.fabricmc.loader.impl.launch.")) {
                String path = name.replace('.', '/') + ".class";
                URL url = findResource(path);
                if (url != null) c = define(name, path, url);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }
    }

    private Class<?> define(String name, String path, URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            byte[] bytes = in.readAllBytes();
            List<Mixin> list = mixins.get(path.substring(0, path.length() - 6));
            if (list != null) bytes = mix(bytes, list);
            String s = url.toString();
            URL root = new URL(s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - path.length()));
            return defineClass(name, bytes, 0, bytes.length, new CodeSource(root, (CodeSigner[]) null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Fusiona los handlers {@code @Inject} de los mixins en la clase y los llama al entrar a sus métodos. */
    private byte[] mix(byte[] bytes, List<Mixin> list) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        for (Mixin mixin : list) {
            ClassNode node = new ClassNode();
            mixin.node().accept(new ClassRemapper(node, new SimpleRemapper(mixin.node().name, target.name)));
            for (MethodNode handler : node.methods) {
                AnnotationNode inject = annotation(handler);
                // Only @Inject handlers are merged, so fields, @Shadow, @Overwrite and other
                // injector kinds of the mixin never reach the target, unlike with Mixin.
                if (inject == null) continue;
                String name = "handler$zza" + String.format("%03d", merged++) + "$" + mixin.modId() + "$" + handler.name;
                MethodNode copy = new MethodNode(handler.access, name, handler.desc, handler.signature, null);
                handler.accept(copy);
                copy.visibleAnnotations = new ArrayList<>();
                copy.invisibleAnnotations = null;
                AnnotationNode mergedBy = new AnnotationNode(MERGED);
                mergedBy.visit("mixin", mixin.node().name.replace('/', '.'));
                // Priority is always recorded as 1000, Mixin's default, whatever the mixin itself
                // declares.
                mergedBy.visit("priority", 1000);
                copy.visibleAnnotations.add(mergedBy);
                // Only method is read from @Inject and at is ignored, so every handler runs at
                // method entry whatever injection point it names.
                for (Object method : (List<?>) value(inject, "method")) {
                    for (MethodNode m : target.methods) if (m.name.equals(method)) m.instructions.insert(call(target.name, m, copy));
                }
                target.methods.add(copy);
            }
        }
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(cw);
        return cw.toByteArray();
    }

    private static AnnotationNode annotation(MethodNode m) {
        List<AnnotationNode> all = new ArrayList<>();
        if (m.visibleAnnotations != null) all.addAll(m.visibleAnnotations);
        if (m.invisibleAnnotations != null) all.addAll(m.invisibleAnnotations);
        for (AnnotationNode a : all) if (a.desc.equals(INJECT)) return a;
        return null;
    }

    /** {@code handler(args..., new CallbackInfo(name, false))} con los argumentos del método. */
    private static InsnList call(String owner, MethodNode m, MethodNode handler) {
        InsnList call = new InsnList();
        boolean isStatic = (m.access & Opcodes.ACC_STATIC) != 0;
        int slot = 0;
        if (!isStatic) call.add(new VarInsnNode(Opcodes.ALOAD, slot++));
        for (Type t : Type.getArgumentTypes(m.desc)) {
            call.add(new VarInsnNode(t.getOpcode(Opcodes.ILOAD), slot));
            slot += t.getSize();
        }
        call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK_INFO));
        call.add(new InsnNode(Opcodes.DUP));
        call.add(new LdcInsnNode(m.name));
        // Every CallbackInfo is built non-cancellable and nothing is checked after the handler
        // returns, whereas Mixin, for cancellable injects, returns early once the handler cancels.
        call.add(new InsnNode(Opcodes.ICONST_0));
        call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK_INFO, "<init>", "(Ljava/lang/String;Z)V", false));
        call.add(new MethodInsnNode(isStatic ? Opcodes.INVOKESTATIC : Opcodes.INVOKESPECIAL, owner, handler.name, handler.desc, false));
        return call;
    }
}

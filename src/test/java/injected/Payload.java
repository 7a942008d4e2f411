package injected;

import java.io.InputStream;

/** Run in a forked JVM from a folder outside the known ecosystem: a loader of its own defines three classes. */
public final class Payload {

    static final class Loader extends ClassLoader {
        Class<?> define(String name) throws Exception {
            try (InputStream in = Payload.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
                byte[] b = in.readAllBytes();
                return defineClass(name, b, 0, b.length);
            }
        }
    }

    static final class A { }
    static final class B { }
    static final class C { }

    public static void main(String[] args) throws Exception {
        Loader loader = new Loader();
        Object[] keep = {loader.define("injected.Payload$A"), loader.define("injected.Payload$B"),
            loader.define("injected.Payload$C")};
        Thread.sleep(15_000); // the agent halts the JVM before this ends
        System.out.println("not halted " + keep.length);
    }
}

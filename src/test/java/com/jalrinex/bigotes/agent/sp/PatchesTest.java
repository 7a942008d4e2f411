package com.jalrinex.bigotes.agent.sp;

import org.junit.jupiter.api.Test;

import static com.jalrinex.bigotes.agent.sp.TestGame.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Direct patches against the stand-in game's classes: a class that does not match is left as it is. */
class PatchesTest {

    @Test
    void aClassWithoutTheExpectedMethodsIsNotPatched() throws Exception {
        byte[] client = bytes("net/minecraft/client/Minecraft");
        McTable table = new McTable(McTables.get("26.1"));
        assertNotNull(ClientPatch.apply(client, table, true, true));
        table.stopName = "leave"; // start found, stop missing: no partial patch
        assertNull(ClientPatch.apply(client, table, true, true));

        assertNull(ContentPatch.patchIsEnabled(client, table));
        assertNull(ContentPatch.patchPostLoad(client, table));
        assertNull(EventPatch.patchEvent(bytes("net/fabricmc/fabric/impl/base/event/ArrayBackedEvent")));
        assertNull(EventPatch.patchArrayBacked(bytes("net/fabricmc/fabric/api/event/Event")));
    }

    /** A client whose start method opens with a loop, so with a frame, and calls no disconnect(). */
    public static class LoopClient {
        public int starts;

        public void start(TestGame.Session session) {
            do {
                starts++;
            } while (starts < 0);
        }

        public void stop() { }
    }

    @Test
    void aStartMethodThatOpensWithAFrameStillVerifies() throws Exception {
        String client = LoopClient.class.getName().replace('.', '/');
        McTable table = new McTable(McTables.get("26.1"));
        table.client = client;
        table.startName = "start";
        table.startDesc = "(L" + TestGame.P.replace('.', '/') + "Session;)V";
        table.stopName = "stop";
        table.stopDesc = "()V";
        byte[] patched = ClientPatch.apply(bytes(client), table, true, false);
        Object loaded = new HandlerGatingTest.Loader().define(patched).getConstructor().newInstance(); // verifies
        assertEquals(0, loaded.getClass().getField("starts").get(loaded));
    }
}

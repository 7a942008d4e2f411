/* Sustituto de Minecraft para la demo: solo lo que usan el agente, la demo y demomod. */
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Datos guardados del juego; en disco, como JSON. */
public class CompoundTag {
    private final JsonObject json;

    public CompoundTag() {
        this(new JsonObject());
    }

    private CompoundTag(JsonObject json) {
        this.json = json;
    }

    public static CompoundTag read(Path file) throws IOException {
        return new CompoundTag(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
    }

    /**
     * The tag is written as JSON text, and missing parent folders are created first; Minecraft
     * stores compound tags in its binary NBT format instead.
     */
    public void write(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.toString());
    }

    public String getString(String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    public int getInt(String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    public CompoundTag getCompound(String key) {
        return json.has(key) ? new CompoundTag(json.getAsJsonObject(key)) : new CompoundTag();
    }

    public void put(String key, CompoundTag value) {
        json.add(key, value.json);
    }

    public List<CompoundTag> getList(String key) {
        List<CompoundTag> out = new ArrayList<>();
        if (json.has(key)) for (JsonElement e : json.getAsJsonArray(key)) out.add(new CompoundTag(e.getAsJsonObject()));
        return out;
    }

    public void putList(String key, List<CompoundTag> values) {
        JsonArray a = new JsonArray();
        for (CompoundTag t : values) a.add(t.json);
        json.add(key, a);
    }

    public List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        if (json.has(key)) for (JsonElement e : json.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    public void putStringList(String key, List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        json.add(key, a);
    }

    public int[] getIntArray(String key) {
        JsonArray a = json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
        int[] out = new int[a.size()];
        for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsInt();
        return out;
    }

    public void putIntArray(String key, int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        json.add(key, a);
    }
}

// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement (the data files).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    /**
     * The same object as INSTANCE here; in the library COMPRESSED is a separate JsonOps that works
     * in compressed mode.
     */
    public static final JsonOps COMPRESSED = INSTANCE;

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    @Override public JsonElement createBoolean(boolean v) { return new JsonPrimitive(v); }
    @Override public JsonElement createString(String v) { return new JsonPrimitive(v); }
    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }
    @Override public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject o = new JsonObject();
        entries.forEach(p -> o.add(p.getFirst().getAsString(), p.getSecond()));
        return o;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + in);
    }
    @Override public DataResult<Boolean> getBooleanValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + in);
    }
    @Override public DataResult<String> getStringValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + in);
    }
    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement in) {
        if (in instanceof JsonArray a) return DataResult.success(a.asList().stream().map(e -> e == null ? JsonNull.INSTANCE : e));
        return DataResult.error(() -> "Not a json array: " + in);
    }
    @Override public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement in) {
        if (in instanceof JsonObject o)
            return DataResult.success(o.entrySet().stream().map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        return DataResult.error(() -> "Not a JSON object: " + in);
    }
    @Override public JsonElement remove(JsonElement input, String key) {
        if (input instanceof JsonObject o) { JsonObject c = o.deepCopy(); c.remove(key); return c; }
        return input;
    }

    @Override public <U> U convertTo(DynamicOps<U> out, JsonElement in) {
        if (out instanceof JsonOps) {
            @SuppressWarnings("unchecked") U same = (U) in;
            return same;
        }
        if (in == null || in.isJsonNull()) return out.empty();
        if (in instanceof JsonObject) return convertMap(out, in);
        if (in instanceof JsonArray) return convertList(out, in);
        JsonPrimitive p = in.getAsJsonPrimitive();
        if (p.isString()) return out.createString(p.getAsString());
        if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
        java.math.BigDecimal d = p.getAsBigDecimal();
        // Whole numbers go only to createInt or createLong here; the library also narrows them to
        // createByte and createShort, and tries createFloat before createDouble for fractions.
        try {
            long l = d.longValueExact();
            if ((int) l == l) return out.createInt((int) l);
            return out.createLong(l);
        } catch (ArithmeticException e) {
            return out.createDouble(d.doubleValue());
        }
    }

    @Override public String toString() { return "JSON"; }
}

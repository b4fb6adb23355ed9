/*
 * Wraps one shared Gson instance to convert between JSON, bean classes and maps.
 */
package com.nordenor.sign.tool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** JSON 与对象、Map 互转 */
public class gsonUtil {

    private static final gsonUtil instance = new gsonUtil();
    private final Gson gson = new Gson();

    public static gsonUtil getInstance() {
        return instance;
    }

    public <T> T json2Bean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** 值为字符串的 JSON 对象转 Map */
    public Map<String, String> Obj2Map(String json) {
        // Values are read as strings, so a number comes back as its text, while an object or array
        // value makes Gson throw.
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public Map<String, Object> json2Map(String json) {
        // Gson reads untyped numbers as Double, so a value 1 comes back as 1.0.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** JSON 对象中 key 的值，没有时为 null */
    public Object getValue(String json, String key) {
        // Parses the whole JSON into a map on every call.
        return json2Map(json).get(key);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}

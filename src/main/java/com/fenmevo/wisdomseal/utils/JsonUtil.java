/*
 * Wraps Gson to convert beans to and from JSON through one lazily created shared instance;
 * serialization writes null fields, and a null object serializes to "{}".
 */
package com.fenmevo.wisdomseal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @classname JsonUtil
 */
public class JsonUtil {
    private Gson gson = new Gson();

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * JVM class initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static JsonUtil instance = new JsonUtil();
    }

    public static JsonUtil getInstance() {

        return SingletonHolder.instance;
    }

    /**
     * Parse errors are swallowed and return null, so null means either invalid JSON or a JSON
     * null.
     */
    public <T> T fromJson(String json, Class<T> cls) {
        try {
            if (gson != null) {
                return gson.fromJson(json, cls);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * ListTypeToken describes a List of cls at runtime, e.g. with String.class the array ["a","b"]
     * becomes a two-element list; unlike fromJson, parse errors propagate to the caller.
     */
    public List fromJsonList(String json, Class cls) {
        Type type = new ListTypeToken(cls);
        return new Gson().fromJson(json, type);
    }

    /**
     * 利用 Gson 将 Model 转 String
     *
     * @param object 类实例
     */
    public String toJson(Object object) {
        if (object == null) {
            return "{}";
        }
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(object);
    }

    // 创建 Gson
    private JsonUtil() {
        // This replaces the plain Gson from the field initializer, so fromJson uses the
        // null-serializing instance.
        gson = new GsonBuilder().serializeNulls().create();
    }

    private class ListTypeToken implements ParameterizedType {
        Class elementType;

        public ListTypeToken(Class cls) {
            elementType = cls;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}

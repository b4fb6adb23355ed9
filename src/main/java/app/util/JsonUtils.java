/*
 * Gson-based JSON conversion behind a lazily created singleton. The instance Gson writes nulls,
 * skips HTML escaping and uses MyTypeAdapter for strings; it serves fromJson and parseMap. toJson
 * and parseList build a fresh Gson on each call without those settings. toMap converts an object
 * to a map by serialising and reparsing it.
 */
package app.util;

import com.fenmevo.sdk.tools.MyTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 *  解析json工具类
 */

public class JsonUtils {

    private Gson gson;

    private JsonUtils() {
        super();
        gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
                .registerTypeAdapter(String.class, new MyTypeAdapter())//为String类型注册适配器
                .create();

    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is created once, lazily,
     * under the JVM's class-initialisation locking.
     */
    private static abstract class Holder {
        private static JsonUtils instance = new JsonUtils();
    }

    public static JsonUtils getInstance() {

        return Holder.instance;

    }

    /**
     * Goes through toJson, whose Gson does not serialise nulls, so null fields are absent from the
     * map. A null input gives null, not an empty map.
     */
    public Map toMap(Object obj) {
        Map map = null;
        if (obj != null) {
            String json = toJson(obj);
            map = parseMap(json);
        }
        return map;
    }




    /**
     * Describes List<elementType> to Gson so parseList builds elements of clazz instead of generic
     * maps.
     */
    private class ListType implements ParameterizedType {

        Class elementType;

        public ListType(Class elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

    }

    public <T> T fromJson(String json, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(json, clazz);
        }
        return null;
    }

    public Map parseMap(String json) {
        Map map = null;
        if (gson != null) {
            // With Object as the value type, Gson yields strings, booleans, nested maps and lists,
            // and Double for every number, so 1 becomes 1.0.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            map = gson.fromJson(json, type);
        }
        if (map == null) {
            return null;
        }
        return map;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List parseList(String json, Class clazz) {
        Type type = new ListType(clazz);
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }



    public String toJson(Object object) {
        if (object == null) {
            // null becomes an empty JSON object rather than the "null" that Gson would write.
            return "{}";
        }
        Gson gson;
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
        gson = builder.create();
        return gson.toJson(object);
    }



}

package azt.com.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson helpers of the SDK: a bean from JSON, JSON from an object, and one top-level value of a
 * JSON object (a string as its text, an object or array as JSON, "" when absent).
 */
public class gsonUtil {
    private static final gsonUtil INSTANCE = new gsonUtil();
    private final Gson gson = new Gson();

    public static gsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T json2Bean(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public Object getValue(String json, String key) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}

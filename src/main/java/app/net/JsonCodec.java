/*
 * Holds one shared Gson instance in a lazily created singleton. The holder class is initialized on
 * the first getInstance call, and fromJson passes the raw Class to Gson, so callers must cast the
 * result.
 */
package app.net;

import com.google.gson.Gson;

/**
 * Json解码器
 */
public class JsonCodec {

    private Gson gson;

    public static JsonCodec getInstance() {
        return InstanceHolder.instance;
    }

    private JsonCodec() {
        gson = new Gson();
    }


    public Object fromJson(String json, Class classOfT) {
        if (gson != null) {
            return gson.fromJson(json, classOfT);
        }
        return null;
    }

    private static abstract class InstanceHolder {
        private static JsonCodec instance = new JsonCodec();
    }
}

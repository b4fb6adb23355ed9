package azt.com.tools.httpHelper;

import org.json.JSONObject;

import java.util.Map;

/** Result maps of the SDK as JSON text. */
public class JsonMapHelper {

    public static String hashMapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}

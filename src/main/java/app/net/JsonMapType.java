/*
 * Captures the generic type Map<String, Object> for Gson; subclass it, anonymously if needed, to
 * obtain that type.
 */
package app.net;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

abstract class JsonMapType extends TypeToken<Map<String, Object>> {
}

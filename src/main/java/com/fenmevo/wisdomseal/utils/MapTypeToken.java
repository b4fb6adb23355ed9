/*
 * Subclassed anonymously, as new MapTypeToken(){}, to give Gson the Map<String, Object> type.
 */
package com.fenmevo.wisdomseal.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

abstract class MapTypeToken extends TypeToken<Map<String, Object>> {
}

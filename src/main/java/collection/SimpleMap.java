package collection;

import java.util.LinkedHashMap;

/**
 * 按插入顺序保存的映射
 */
public class SimpleMap<K, V> extends LinkedHashMap<K, V> {
}

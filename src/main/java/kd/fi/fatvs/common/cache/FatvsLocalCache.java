/*
 * Process-wide cache backed by a static ConcurrentHashMap; entries stay until removed, with no
 * expiry and no size limit.
 */
package kd.fi.fatvs.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数字员工本地缓存（当前 JVM 内），取回的是放入的同一实例
 */
public class FatvsLocalCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * 获取缓存值，不存在时返回null
     */
    public static Object get(String key) {
        return CACHE.get(key);
    }

    /**
     * 放入缓存
     */
    public static void put(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so put with a null throws
        // NullPointerException.
        CACHE.put(key, value);
    }

    /**
     * 移除缓存
     */
    public static void remove(String... keys) {
        for (String key : keys) {
            CACHE.remove(key);
        }
    }
}

/*
 * Static wrapper over the platform's distributed sessionless cache that stores every value as a
 * string. Non-string objects are written as JSON with fastjson and parsed back into the requested
 * class on read.
 */
package kd.fi.fatvs.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 数字员工分布式缓存
 */
public class FatvsDistributeCache {

    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache();

    /**
     * 获取缓存的字符串值
     */
    public static String get(String key) {
        return (String) CACHE.get(key);
    }

    /**
     * 获取缓存值并转为指定类型，不存在时返回null
     */
    public static <T> T get(String key, Class<T> clazz) {
        String value = get(key);
        if (value == null || clazz == String.class) {
            // A missing key or a String request skips parsing; clazz.cast(null) returns null for
            // any class.
            return clazz.cast(value);
        }
        return JSON.parseObject(value, clazz);
    }

    /**
     * 写入缓存，非字符串值以JSON保存
     */
    public static void put(String key, Object value) {
        CACHE.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}

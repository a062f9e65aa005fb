// Stand-in for the platform's CacheFactory: the distributed cache kept in this process.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared factory holds an in-memory map whose entries expire lazily: get drops an entry once
 * its deadline has passed, and puts without a timeout never expire.
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final DistributeSessionlessCache distributeCache = new DistributeSessionlessCache() {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public void put(String key, String value) {
            entries.put(key, new Object[] {value, Long.MAX_VALUE});
        }

        @Override
        public void put(String key, String value, int timeoutSeconds) {
            entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
        }

        @Override
        public Object get(String key) {
            Object[] entry = entries.get(key);
            if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key);
                return null;
            }
            return entry == null ? null : entry[0];
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    };

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return distributeCache;
    }

    private final TempFileCache tempFileCache = new TempFileCache();

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}

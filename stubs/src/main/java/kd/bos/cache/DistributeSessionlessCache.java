// Stand-in for the platform's distributed cache: string values by key, with an optional lifetime.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    Object get(String key);

    void remove(String key);
}

package kd.bos.cache;

/** Stand-in for the platform's kd.bos.cache.DistributeCacheHAPolicy: high-availability options of a cache; no effect on the in-memory cache. */
public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean p1, boolean p2) {
    }
}

package kd.bos.cache;

/** Stand-in for the platform's kd.bos.cache.CacheConfigInfo: settings of a local memory cache. */
public class CacheConfigInfo {

    int maxItemSize;
    int timeout;
    boolean timeToLive;

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    /** Seconds; entries expire this long after put when timeToLive is set. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }
}

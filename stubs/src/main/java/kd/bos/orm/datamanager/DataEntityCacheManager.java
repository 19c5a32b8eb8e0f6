package kd.bos.orm.datamanager;

/** Stand-in for the platform's DataEntityCacheManager: evicts cached records of a table. */
public class DataEntityCacheManager {

    public DataEntityCacheManager(String name) {
    }

    /** No-op: the in-memory data store keeps no separate record cache, so there is nothing to evict. */
    public void removeByPrimaryKey(Object... pks) {
    }
}

/*
 * Mutable holder for the inputs of a disposable URL: a file path, an entity number, a primary key
 * of any type, a permission item, a use count and a disable time. Both constructors leave count at
 * 1 and disableTime at -1. Only the setters change those two values, and nothing here checks their
 * ranges.
 */
package kd.bos.attachment;

public class DisposableUrlParam {
    private String path;
    private String entityNum;
    private Object pkId;
    private String permItem;
    private int count = 1;
    private long disableTime = -1;

    public DisposableUrlParam() {
    }

    public DisposableUrlParam(String path, String entityNum, Object pkId, String permItem) {
        this.path = path;
        this.entityNum = entityNum;
        this.pkId = pkId;
        this.permItem = permItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(long disableTime) {
        this.disableTime = disableTime;
    }
}

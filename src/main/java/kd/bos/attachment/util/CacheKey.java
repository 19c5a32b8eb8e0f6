/*
 * Serializable value holder for the parts that identify a cached attachment field: parent and row
 * indices, field key, page id and prefix. Both indices default to -1 and are set above -1 only for
 * attachment lists. It does not override equals or hashCode, so two keys holding the same values
 * are different objects when used in a map or set.
 */
package kd.bos.attachment.util;

import java.io.Serializable;

public class CacheKey implements Serializable {
    /**
     * 附件控件，如果是附件列表，则该值大于-1
     */
    private int parentIndex = -1;
    /**
     * 附件控件，如果是附件列表，则该值大于-1
     */
    private int currRowIndex = -1;
    /**
     * 字段标识
     */
    private String fieldKey;
    /**
     * 附件字段所在的页面
     */
    private String pageId;

    private String prefix;

    /**
     * Leaves both indices at -1 and the field key, page id and prefix null until setters fill
     * them.
     */
    public CacheKey() {
    }

    public CacheKey(int parentIndex, int currRowIndex, String fieldKey, String pageId, String prefix) {
        this.parentIndex = parentIndex;
        this.currRowIndex = currRowIndex;
        this.fieldKey = fieldKey;
        this.pageId = pageId;
        this.prefix = prefix;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public int getCurrRowIndex() {
        return currRowIndex;
    }

    public void setCurrRowIndex(int currRowIndex) {
        this.currRowIndex = currRowIndex;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}

/*
 * Abstract serializable base for the bean types, giving each an entityId that starts at zero and
 * an optional cacheKey string, both plainly settable.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

/**
 * 实体类基类
 */
public abstract class Entity implements Serializable {

    protected long entityId = 0;
    protected String cacheKey;

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

}

/*
 * Describes one checkout entry as serializable, settable values: an id, a source id, an item
 * count, a merchant id and a source type.
 */
package calnelia.com.yidian.bean;

import calnelia.com.yidian.bean.en.SourceType;

import java.io.Serializable;

public class CheckOutData implements Serializable {
    private String id;
    private String sourceId;
    private int itemNum;
    private long merchantId;
    /**
     * Defaults to the string form of SourceType.NORMAL, so a checkout built without calling
     * setSourceType still carries a source type rather than null.
     */
    private String sourceType= SourceType.NORMAL.getValueStr();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}

/*
 * Wraps a list of MerchantData as a ListEntity, so generic list code reads the merchants through
 * getList.
 */
package calnelia.com.yidian.bean;

import java.util.List;

/**
 * @brief： 商家数据列表列表
 */
public class MerchantDataList extends Entity implements ListEntity<MerchantData> {

    private List<MerchantData> list;
    
    @Override
    public List<MerchantData> getList() {
        return list;
    }

    public void setList(List<MerchantData> list) {
        this.list = list;
    }
}

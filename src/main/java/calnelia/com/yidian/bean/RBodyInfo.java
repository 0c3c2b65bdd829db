/*
 * Bundles a RUserInfo under the userProperty name and an ExtraInfo into one serializable object;
 * both are stored as given and may be null until set.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

/**
 * @brief: 注册信息
 */

public class RBodyInfo implements Serializable {
    private RUserInfo userProperty;
    private ExtraInfo extraInfo;

    public RUserInfo getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(RUserInfo userProperty) {
        this.userProperty = userProperty;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

}

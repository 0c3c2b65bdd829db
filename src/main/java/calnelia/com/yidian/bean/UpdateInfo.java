/*
 * Carries app update details as plain fields: a force-update flag, the device number, platform,
 * download address, display image, and the version number, name and explanation. Its getters and
 * setters store and return values unchanged. Unlike the other beans it neither extends Entity nor
 * implements Serializable.
 */
package calnelia.com.yidian.bean;

public class UpdateInfo {
    /**
     * 强制更新标志
     */
    private int compelUpdate;
    /**
     * 设备号
     */
    private String deviceNum;

    /**
     * 更新地址(软件下载地址)
     */
    private String updateUrl;

    /**
     * 展示的图片
     */
    private String updateImg;
    /**
     * 平台
     */
    private String platform;

    /**
     * 最新的版本编号
     */
    private String version;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本说明
     */
    private String versionExplain;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionExplain() {
        return versionExplain;
    }

    public void setVersionExplain(String versionExplain) {
        this.versionExplain = versionExplain;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateImg() {
        return updateImg;
    }

    public void setUpdateImg(String updateImg) {
        this.updateImg = updateImg;
    }

    /**
     * Returns the raw int flag, 0 if the field was never set.
     */
    public int getCompelUpdate() {
        return compelUpdate;
    }

    public void setCompelUpdate(int compelUpdate) {
        this.compelUpdate = compelUpdate;
    }

}

/*
 * Groups a voice URI and its int time, two string lists for images and paths, and a PartyInfo and
 * an OrderInfo, all behind plain accessors.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class ExtraInfo implements Serializable {
    private String voiceUri;
    /**
     * voiceTime is a primitive int, so an absent value reads 0 and cannot be told apart from a
     * real 0.
     */
    private int voiceTime;
    private List<String> imgList;
    private List<String> pathList;
    /**
     * party and recommend have no setters, so only reflection can fill them; serializing this
     * object also serializes both, so PartyInfo and OrderInfo must stay serializable.
     */
    private PartyInfo party;
    private OrderInfo recommend;

    public String getVoiceUri() {
        return voiceUri;
    }

    public void setVoiceUri(String voiceUri) {
        this.voiceUri = voiceUri;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public PartyInfo getParty() {
        return party;
    }

    public OrderInfo getRecommend() {
        return recommend;
    }
}

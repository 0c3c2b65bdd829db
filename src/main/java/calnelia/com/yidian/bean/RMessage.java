/*
 * Holds one chat message record as a plain mutable bean. It extends Entity and is Serializable, so
 * a whole instance can be passed or stored at once. Each field has a getter and setter pair that
 * returns or replaces the value with no checks or conversion. Every field uses a wrapper type, so
 * any of them can be null, and each starts null unless a constructor sets it.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RMessage extends Entity implements Serializable {

	/**
	 * The only field the one-argument constructor sets; otherwise it stays null until setId or the
	 * full constructor assigns it.
	 */
	private Long id;
	private String chatToId;
	private String belongId;
	private Integer mt;
	private Integer st;
	private Integer inOut;
	private Integer isRead;
	/**
	 * Kept as a Long number; nothing in this class converts it to or from a calendar value or
	 * checks its range.
	 */
	private Long date;
	private String nickName;
	private String headImg;
	private Integer gender;
	private Integer userType;
	private String msg;
	private String extraInfo;
	private String groupInfo;
	private String localFilePath;
	/**
	 * Boolean wrapper, so null is a third state beside true and false. getIsPhotoSent returns that
	 * null as is, and unboxing it into a plain boolean throws NullPointerException.
	 */
	private Boolean isPhotoSent;
	private Integer status;
	/**
	 * Same three-state Boolean as isPhotoSent: read it with a null check before using it as a
	 * condition.
	 */
	private Boolean pageHeader;
	private String msgInfo;
	/**
	 * Held as a String, not a Boolean, so callers compare its text rather than test a flag.
	 */
	private String isVip;
	private Integer age;
	  
	/**
	 * Leaves every field null, for code that fills the record through setters afterwards.
	 */
	public RMessage() {
	}
	  
	/**
	 * For when only the key is known; all other fields remain null.
	 */
	public RMessage(Long id) {
	  this.id = id;
	}
	
	/**
	 * Copies each argument into the field of the same name, in declaration order, with no null or
	 * range checks. Arguments are positional, so swapping two of the same type, such as mt and st
	 * or any two of the Strings, still compiles but stores the values in the wrong fields.
	 */
	public RMessage(Long id, String chatToId, String belongId, Integer mt, Integer st, Integer inOut, Integer isRead,
	     Long date, String nickName, String headImg, Integer gender, Integer userType, String msg,
	     String extraInfo, String groupInfo, String localFilePath, Boolean isPhotoSent, Integer status,
	     Boolean pageHeader, String msgInfo, String isVip, Integer age) {
		this.id = id;
	    this.chatToId = chatToId;
	    this.belongId = belongId;
	    this.mt = mt;
	    this.st = st;
	    this.inOut = inOut;
	    this.isRead = isRead;
	    this.date = date;
	    this.nickName = nickName;
	    this.headImg = headImg;
	    this.gender = gender;
	    this.userType = userType;
	    this.msg = msg;
	    this.extraInfo = extraInfo;
	    this.groupInfo = groupInfo;
	    this.localFilePath = localFilePath;
	    this.isPhotoSent = isPhotoSent;
	    this.status = status;
	    this.pageHeader = pageHeader;
	    this.msgInfo = msgInfo;
	    this.isVip = isVip;
	    this.age = age;
	}

	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getChatToId() {
		return chatToId;
	}
	
	public void setChatToId(String chatToId) {
		this.chatToId = chatToId;
	}

	public String getBelongId() {
		return belongId;
	}
	
	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public Integer getMt() {
		return mt;
	}

	public void setMt(Integer mt) {
		this.mt = mt;
	}

	public Integer getSt() {
		return st;
	}

	public void setSt(Integer st) {
		this.st = st;
	}
	
	public Integer getInOut() {
		return inOut;
	}

	public void setInOut(Integer inOut) {
		this.inOut = inOut;
	}
	
	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public Boolean getIsPhotoSent() {
		return isPhotoSent;
	}

	public void setIsPhotoSent(Boolean isPhotoSent) {
		this.isPhotoSent = isPhotoSent;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Boolean getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(Boolean pageHeader) {
		this.pageHeader = pageHeader;
	}

	public String getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}

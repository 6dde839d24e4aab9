/*
 * Carries one stream-approval record: the proposed stream's name, URL and site, the catalog, user
 * and stream ids, a status, and for each of three app platforms a flag, a status and an access
 * link, plus app description and obs text. Every field is a wrapper type or String, so any of them
 * can be null, and the class adds no logic beyond plain accessors.
 */
package com.talvidex.radiobox.dto;

public class StreamApproval {

	/**
	 * Integer rather than int, so an unset id is null instead of 0.
	 */
	private Integer streamApprovalId;
	private Integer catalogId;
	private String streamName;
	private String streamUrl;
	private String streamSite;
	private Integer userId;
	private Integer status;
	private Integer streamId;
	/**
	 * Boolean wrapper; unboxing a null value into a boolean throws NullPointerException, so
	 * callers must test for null first.
	 */
	private Boolean containsImage;
	private String nickname;
	/**
	 * The three flags line up by prefix with the status and access-link fields below: androidApp
	 * with androidStatus and androidAccessLink, iOSApp with iosStatus and iosAccessLink, wpApp
	 * with wpStatus and wpAccessLink.
	 */
	private Boolean androidApp;
	private Boolean iOSApp;
	private Boolean wpApp;
	private Integer androidStatus;
	private Integer iosStatus;
	private Integer wpStatus;
	private String androidAccessLink;
	private String iosAccessLink;
	private String wpAccessLink;
	private String appDescription;
	private String obs;
	
	/**
	 * Leaves every field null, so values must be filled afterwards through the setters.
	 */
	public StreamApproval() {
		super();
	}

	/**
	 * Takes all twenty-one fields in declaration order; many parameters share a type (Integer,
	 * String or Boolean), so swapping two same-typed arguments still compiles but stores the wrong
	 * values.
	 */
	public StreamApproval(Integer streamApprovalId, Integer catalogId, String streamName, String streamUrl,
			String streamSite, Integer userId, Integer status, Integer streamId, Boolean containsImage,
			String nickname, Boolean androidApp, Boolean iOSApp, Boolean wpApp, Integer androidStatus,
			Integer iosStatus, Integer wpStatus, String androidAccessLink, String iosAccessLink, String wpAccessLink,
			String appDescription, String obs) {
		super();
		this.streamApprovalId = streamApprovalId;
		this.catalogId = catalogId;
		this.streamName = streamName;
		this.streamUrl = streamUrl;
		this.streamSite = streamSite;
		this.userId = userId;
		this.status = status;
		this.streamId = streamId;
		this.containsImage = containsImage;
		this.nickname = nickname;
		this.androidApp = androidApp;
		this.iOSApp = iOSApp;
		this.wpApp = wpApp;
		this.androidStatus = androidStatus;
		this.iosStatus = iosStatus;
		this.wpStatus = wpStatus;
		this.androidAccessLink = androidAccessLink;
		this.iosAccessLink = iosAccessLink;
		this.wpAccessLink = wpAccessLink;
		this.appDescription = appDescription;
		this.obs = obs;
	}

	public Integer getStreamApprovalId() {
		return streamApprovalId;
	}

	public void setStreamApprovalId(Integer streamApprovalId) {
		this.streamApprovalId = streamApprovalId;
	}

	public Integer getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(Integer catalogId) {
		this.catalogId = catalogId;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getStreamSite() {
		return streamSite;
	}

	public void setStreamSite(String streamSite) {
		this.streamSite = streamSite;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStreamId() {
		return streamId;
	}

	public void setStreamId(Integer streamId) {
		this.streamId = streamId;
	}

	/**
	 * Returns the wrapper as stored, which is null when never set.
	 */
	public Boolean getContainsImage() {
		return containsImage;
	}

	public void setContainsImage(Boolean containsImage) {
		this.containsImage = containsImage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Boolean getAndroidApp() {
		return androidApp;
	}

	public void setAndroidApp(Boolean androidApp) {
		this.androidApp = androidApp;
	}

	/**
	 * Spelled getiOSApp, not getIOSApp, following the field name; any code that looks this
	 * accessor up by name must use this exact spelling.
	 */
	public Boolean getiOSApp() {
		return iOSApp;
	}

	public void setiOSApp(Boolean iOSApp) {
		this.iOSApp = iOSApp;
	}

	public Boolean getWpApp() {
		return wpApp;
	}

	public void setWpApp(Boolean wpApp) {
		this.wpApp = wpApp;
	}

	public Integer getAndroidStatus() {
		return androidStatus;
	}

	public void setAndroidStatus(Integer androidStatus) {
		this.androidStatus = androidStatus;
	}

	public Integer getIosStatus() {
		return iosStatus;
	}

	public void setIosStatus(Integer iosStatus) {
		this.iosStatus = iosStatus;
	}

	public Integer getWpStatus() {
		return wpStatus;
	}

	public void setWpStatus(Integer wpStatus) {
		this.wpStatus = wpStatus;
	}

	public String getAndroidAccessLink() {
		return androidAccessLink;
	}

	public void setAndroidAccessLink(String androidAccessLink) {
		this.androidAccessLink = androidAccessLink;
	}

	public String getIosAccessLink() {
		return iosAccessLink;
	}

	public void setIosAccessLink(String iosAccessLink) {
		this.iosAccessLink = iosAccessLink;
	}

	public String getWpAccessLink() {
		return wpAccessLink;
	}

	public void setWpAccessLink(String wpAccessLink) {
		this.wpAccessLink = wpAccessLink;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}
}

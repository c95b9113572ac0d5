/*
 * A plain mutable bean. Every field starts null and is set only through its setter, with no
 * checks, copying or defaults, so readers must handle any field that is still absent. The ad's
 * kind is held as a MotilityServiceAccessType rather than a raw string, and toString prints all
 * seven fields for logging.
 */
package com.syromex.sdk.data;

/**
 * One advertisement as the ad server describes it: RetrieveAdTask fills it from the server's
 * answer, the builders and views read it.
 */
public class Advertisement {

	private String id;
	private String clickUrl;
	private String adText;
	private MotilityServiceAccessType advertisementType;
	private String imagePath;
	private String iconLabel;
	private String videoPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getAdText() {
		return adText;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public MotilityServiceAccessType getAdvertisementType() {
		return advertisementType;
	}

	public void setAdvertisementType(MotilityServiceAccessType advertisementType) {
		this.advertisementType = advertisementType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getIconLabel() {
		return iconLabel;
	}

	public void setIconLabel(String iconLabel) {
		this.iconLabel = iconLabel;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as the word null, so an incomplete ad still logs
		// without throwing.
		return "Advertisement [id=" + id + ", type=" + advertisementType + ", clickUrl=" + clickUrl + ", imagePath="
				+ imagePath + ", videoPath=" + videoPath + ", iconLabel=" + iconLabel + ", adText=" + adText + "]";
	}
}

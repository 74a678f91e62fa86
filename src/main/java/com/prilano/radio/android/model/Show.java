/*
 * Mutable bean filled field by field by its parser: seven strings with plain getters and setters
 * and no checks. Each field stays null until it is set.
 */
package com.prilano.radio.android.model;

/**
 * A show on a station's schedule, as ShowParser reads it.
 */
public class Show {

	private String menuIconUrl;
	private String imageUrl;
	private String showUrl;
	private String name;
	/**
	 * Start and end times are kept as the text that was read, not parsed, so comparing or
	 * formatting them is left to the caller.
	 */
	private String startTime;
	private String endTime;
	private String description;

	public String getMenuIconUrl() {
		return menuIconUrl;
	}

	public void setMenuIconUrl(String menuIconUrl) {
		this.menuIconUrl = menuIconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

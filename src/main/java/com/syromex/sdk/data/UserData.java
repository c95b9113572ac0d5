/*
 * Holds optional user profile values; the year of birth comes from the birth date and is not set
 * on its own.
 */
package com.syromex.sdk.data;

import java.util.Calendar;
import java.util.Date;

public class UserData {
	
	public enum GenderType {MALE, FEMALE, OTHER};	
		
	
	private Date dayOfBirth;
	private Integer yob;
	private GenderType gender;
	private GeoData geo;
	
	
	
	
	
	public Date getDayOfBirth() {
		return dayOfBirth;
	}	
	
	/**
	 * A 1990 date gives yob 1990; null clears yob.
	 */
	public void setDayOfBirth(Date dayOfBirth) {
		this.dayOfBirth = dayOfBirth;
		if (this.dayOfBirth != null) {
			Calendar cal = Calendar.getInstance();	
			cal.setTime(this.dayOfBirth);
			yob = cal.get(Calendar.YEAR);
		} else {
			yob = null;
		}
	}
	
	
	public void setGender(GenderType gender) {
		this.gender = gender;
	}
	
	
	public Integer getYob() {
		return yob;
	}
	
	/**
	 * Returns the enum name, e.g. "MALE", or null.
	 */
	public String getGender() {
		return gender == null ? null : gender.name();
	}
	
	public GeoData getGeo() {
		return geo;
	}
	
	/**
	 * Tags the location as user-supplied; null throws NullPointerException.
	 */
	public void setGeo(GeoData dataObject) {
		dataObject.setType(GeoData.LocationType.USER);
		this.geo = dataObject;
	}
}

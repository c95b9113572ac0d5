/*
 * Turns targeting data about one user and device into the query string of an ad request. Callers
 * fill an AdRequest.Builder and call getRequest(), which copies every builder field into a fresh
 * AdRequest. buildQueryString() then starts from the base URL made by BaseRequest and appends each
 * targeting value under its own key. Enum choices are sent as short codes from each enum's
 * getValue(), sets are sent as comma-joined lists, and the birth date is sent as yyyyMMdd.
 */
package com.mad.ad;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class AdRequest implements Serializable{
	

	/**
	 * These strings are the parameter names the request carries, so renaming one changes what the
	 * server receives, not just a local label.
	 */
	private static final String keywordsKey = "keywords";
	private static final String ageKey = "age";
	private static final String dobKey = "dob";
	private static final String genKey = "gen";
	private static final String incomeKey = "income";
	private static final String ethnicityKey = "ethnicity";
	private static final String educationKey = "education";
	private static final String genderSoughtKey = "gendersought";
	private static final String maritalStatusKey = "maritalstatus";
	private static final String queryStringsKey = "qs";
	private static final String cityKey = "city";
	private static final String gpsKey = "gps";
	private static final String regionKey = "region";
	private static final String zipKey = "zip";
	private static final String javascriptEnabledKey = "javascriptenabled";
	private static final String deviceModelKey = "devicemodel";
	private static final String deviceMakeKey = "devicemake";
	private static final String areaCodeKey = "areacode";
	
	/**
	 * Starts false, and Builder.getRequest() never sets it, so every request from the builder
	 * begins with this value until setAllowLocation is called.
	 */
	private boolean allowLocation = false;

	/**
	 * Builds the full request: the shared base URL first, then the scalar targeting fields, then
	 * the device make and model, then the keyword and qs lists, then the enum codes, and finally
	 * the birth date. Every value goes through BaseRequest.appendParam, so how a null or empty
	 * value is handled is decided there.
	 */
	protected final String buildQueryString(final Context context,
			final Dimension dim,final String partnerId, final String spaceId,
			final int adCount,final String adFormat, final boolean isTest, final boolean isDebug) {

		// The base URL must come first so that the targeting parameters are appended after the
		// partner, space, size, count, format and mode values it already holds.
		StringBuilder queryParametrs = new StringBuilder(BaseRequest.buildRequestUrl(context, dim,
				partnerId, spaceId, adCount,adFormat, isTest, isDebug));
		String gps = null;
		// Joins latitude and longitude with a comma and no space, so a location at 10.0 and -20.5
		// gives "10.0,-20.5". With no location, gps stays null and is passed on as null.
		if (location != null) {
			gps = location.getLatitude() + "," + location.getLongitude();
		}
		BaseRequest.appendParam(queryParametrs, ageKey, age);
		BaseRequest.appendParam(queryParametrs, areaCodeKey, areaCode);
		BaseRequest.appendParam(queryParametrs, cityKey, city);
		BaseRequest.appendParam(queryParametrs, gpsKey, gps);
		BaseRequest.appendParam(queryParametrs, javascriptEnabledKey,
				javascriptEnabled);
		BaseRequest.appendParam(queryParametrs, primaryCategoryKey,
				primaryCategory);
		BaseRequest.appendParam(queryParametrs, secondaryCategoryKey,
				secondaryCategory);
		BaseRequest.appendParam(queryParametrs, zipKey, zip);
		// Make and model come from the running device through android.os.Build, not from the
		// builder, so they are added on every call whatever the caller set.
		BaseRequest.appendParam(queryParametrs, deviceMakeKey, Build.MANUFACTURER);
		BaseRequest.appendParam(queryParametrs, deviceModelKey, Build.MODEL);
		BaseRequest.appendParam(queryParametrs, regionKey, region);

		// Joins the set with commas and puts a comma only between items: {"a"} gives "a" and
		// {"a","b"} gives "a,b" in the set's own iteration order. An empty but non-null set yields
		// an empty builder, which is still passed to appendParam.
		if (keywords != null) {

			StringBuilder keywordsParam = new StringBuilder();
			Iterator<String> kw = keywords.iterator();
			while (kw.hasNext()) {
				keywordsParam.append(kw.next());
				if (kw.hasNext()) {
					keywordsParam.append(",");
				}
			}
			BaseRequest.appendParam(queryParametrs, keywordsKey, keywordsParam);
		}

		// Joined the same way as the keywords, using the set's own iteration order, and sent under
		// the "qs" key.
		if (queryStrings != null) {

			StringBuilder queryStringsParam = new StringBuilder();
			Iterator<String> qs = queryStrings.iterator();
			while (qs.hasNext()) {
				queryStringsParam.append(qs.next());
				if (qs.hasNext()) {
					queryStringsParam.append(",");
				}
			}
			BaseRequest.appendParam(queryParametrs, queryStringsKey,
					queryStringsParam);
		}

		// Each enum is sent as its short code from getValue(), never as its Java name, so
		// EDUCATION.UNIVERSITY is sent as "university".
		if (education != null) {
			String value = education.getValue();
			BaseRequest.appendParam(queryParametrs, educationKey, value);
		}

		if (ethnicity != null) {
			String value = ethnicity.getValue();
			BaseRequest.appendParam(queryParametrs, ethnicityKey, value);
		}

		if (maritalStatus != null) {
			String value = maritalStatus.getValue();
			BaseRequest.appendParam(queryParametrs, maritalStatusKey, value);
		}

		if (gender != null) {
			String value = gender.getValue();
			BaseRequest.appendParam(queryParametrs, genKey, value);
		}

		if (genderInterest != null) {
			String value = genderInterest.getValue();
			BaseRequest.appendParam(queryParametrs, genderSoughtKey, value);
		}

		if (income != null) {
			String value = income.getValue();
			BaseRequest.appendParam(queryParametrs, incomeKey, value);
		}

		// Eight digits: the year, then the month and day, each padded to two places. The formatter
		// uses the device's default time zone, so a Date near midnight can give a different day on
		// devices in other zones.
		if (birthDay != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMdd");
			String date = simpleDateFormat.format(birthDay);
			BaseRequest.appendParam(queryParametrs, dobKey, date);
		}
		
		return queryParametrs.toString();
	}
	
	/**
	 * Appends the same parameters in the same order as buildQueryString, but starts from the given
	 * prefix instead of the BaseRequest URL and returns the builder rather than a String.
	 */
	private StringBuilder appendParams(final String prefix) {
		
		StringBuilder queryParametrs = new StringBuilder(prefix);
		String gps = null;
		if (location != null) {
			gps = location.getLatitude() + "," + location.getLongitude();
		}
		BaseRequest.appendParam(queryParametrs, ageKey, age);
		BaseRequest.appendParam(queryParametrs, areaCodeKey, areaCode);
		BaseRequest.appendParam(queryParametrs, cityKey, city);
		BaseRequest.appendParam(queryParametrs, gpsKey, gps);
		BaseRequest.appendParam(queryParametrs, javascriptEnabledKey,
				javascriptEnabled);
		BaseRequest.appendParam(queryParametrs, primaryCategoryKey,
				primaryCategory);
		BaseRequest.appendParam(queryParametrs, secondaryCategoryKey,
				secondaryCategory);
		BaseRequest.appendParam(queryParametrs, zipKey, zip);
		BaseRequest.appendParam(queryParametrs, deviceMakeKey, Build.MANUFACTURER);
		BaseRequest.appendParam(queryParametrs, deviceModelKey, Build.MODEL);
		BaseRequest.appendParam(queryParametrs, regionKey, region);

		if (keywords != null) {

			StringBuilder keywordsParam = new StringBuilder();
			Iterator<String> kw = keywords.iterator();
			while (kw.hasNext()) {
				keywordsParam.append(kw.next());
				if (kw.hasNext()) {
					keywordsParam.append(",");
				}
			}
			BaseRequest.appendParam(queryParametrs, keywordsKey, keywordsParam);
		}

		if (queryStrings != null) {

			StringBuilder queryStringsParam = new StringBuilder();
			Iterator<String> qs = queryStrings.iterator();
			while (qs.hasNext()) {
				queryStringsParam.append(qs.next());
				if (qs.hasNext()) {
					queryStringsParam.append(",");
				}
			}
			BaseRequest.appendParam(queryParametrs, queryStringsKey,
					queryStringsParam);
		}

		if (education != null) {
			String value = education.getValue();
			BaseRequest.appendParam(queryParametrs, educationKey, value);
		}

		if (ethnicity != null) {
			String value = ethnicity.getValue();
			BaseRequest.appendParam(queryParametrs, ethnicityKey, value);
		}

		if (maritalStatus != null) {
			String value = maritalStatus.getValue();
			BaseRequest.appendParam(queryParametrs, maritalStatusKey, value);
		}

		if (gender != null) {
			String value = gender.getValue();
			BaseRequest.appendParam(queryParametrs, genKey, value);
		}

		if (genderInterest != null) {
			String value = genderInterest.getValue();
			BaseRequest.appendParam(queryParametrs, genderSoughtKey, value);
		}

		if (income != null) {
			String value = income.getValue();
			BaseRequest.appendParam(queryParametrs, incomeKey, value);
		}

		if (birthDay != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMdd");
			String date = simpleDateFormat.format(birthDay);
			BaseRequest.appendParam(queryParametrs, dobKey, date);
		}
		
		return queryParametrs;
	}
	
	/**
	 * A null argument is ignored, so this can set or replace a location but never clear one that
	 * is already set.
	 */
	protected final void setLocation(Location location) {
		if(location!=null){
			this.location = location;
		}
	}
	
	/**
	 * Allows set location manualy or not  
	 * @return does SDK allow to collect location
	 */
	public final boolean isAllowLocation() {
		return allowLocation;
	}

	/**
	 * Allows set location manualy or not
	 * @param enableLocation enables location
	 */
	public final void setAllowLocation(boolean enableLocation) {
		this.allowLocation = enableLocation;
	}


	/**
	 * Gender is sent as a one-letter code.
	 */
	public static enum Gender {

		MALE, FEMALE, UNKNOWN;

		private static final String male = "m";
		private static final String female = "f";
		private static final String unknown = "u";

		/**
		 * Starts from the UNKNOWN code and overrides it only for MALE and FEMALE, so UNKNOWN is
		 * covered by the initial value.
		 */
		private String getValue() {
			String value = unknown;
			switch (this) {
			case MALE:
				value = male;
				break;
			case FEMALE:
				value = female;
				break;
			}
			return value;
		}

	}

	public static enum Income {

		LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75,
		FROM_75_TO_100, MORE_THAN_100;

		private static final String lessThan15 = "lt15";
		private static final String from15To24 = "15to24";
		private static final String from25To39 = "25to39";
		private static final String from40To59 = "40to59";
		private static final String from60To75 = "60to75";
		private static final String from75To100 = "75to100";
		private static final String moreThan100 = "mt100";

		/**
		 * LESS_THAN_15 falls through to the initial "lt15". The other constants map to their codes
		 * as written, so FROM_15_TO_25 is sent as "15to24" and FROM_25_TO_40 as "25to39".
		 */
		private String getValue() {
			String value = lessThan15;
			switch (this) {
			case FROM_15_TO_25:
				value = from15To24;
				break;
			case FROM_25_TO_40:
				value = from25To39;
				break;
			case FROM_40_TO_60:
				value = from40To59;
				break;
			case FROM_60_TO_75:
				value = from60To75;
				break;
			case FROM_75_TO_100:
				value = from75To100;
				break;
			case MORE_THAN_100:
				value = moreThan100;
				break;
			}
			return value;
		}
	}

	public static enum Education {

		SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

		private static final String lessThanSecondary = "ltsecondary";
		private static final String secondary = "secondary";
		private static final String university = "university";
		private static final String advanced = "advanced";

		/**
		 * SECONDARY_UNFINISHED has no case and gets the initial "ltsecondary".
		 */
		private String getValue() {
			String value = lessThanSecondary;
			switch (this) {
			case SECONDARY:
				value = secondary;
				break;
			case UNIVERSITY:
				value = university;
				break;
			case ADVANCED:
				value = advanced;
				break;
			}

			return value;
		}

	}

	public static enum GenderInterest {

		MALE, FEMALE, BOTH;

		private static final String male = "m";
		private static final String female = "f";
		private static final String both = "b";

		/**
		 * BOTH is not in the switch and gets the initial "b".
		 */
		private String getValue() {
			String value = both;
			switch (this) {
			case MALE:
				value = male;
				break;
			case FEMALE:
				value = female;
				break;
			}
			return value;
		}
	}

	public static enum MaritalStatus {

		SINGLE, MARRIED, DIVORCED;

		private static final String single = "s";
		private static final String married = "m";
		private static final String divorced = "d";

		/**
		 * SINGLE is not in the switch and gets the initial "s".
		 */
		private String getValue() {
			String value = single;
			switch (this) {
			case MARRIED:
				value = married;
				break;
			case DIVORCED:
				value = divorced;
				break;
			}
			return value;
		}
	}

	public static enum Ethnicity {

		WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

		private static final String white = "white";
		private static final String middleEastern ="middleeastern";
		private static final String black = "black";
		private static final String latino = "latino";
		private static final String southAsian = "southasian";
		private static final String oriental = "oriental";
		private static final String other = "other";

		/**
		 * WHITE is not in the switch and gets the initial "white". Every other constant has its
		 * own case.
		 */
		private String getValue() {
			String value = white;
			switch (this) {
			case MIDDLE_EASTERN:
				value = middleEastern;
				break;
			case BLACK:
				value = black;
				break;
			case LATINO:
				value = latino;
				break;
			case SOUTH_ASIAN:
				value = southAsian;
				break;
			case ORIENTAL:
				value = oriental;
				break;
			case OTHER:
				value = other;
				break;
			}

			return value;
		}

	}

	/**
	 * A fluent builder: each setter stores its value and returns this, so calls can be chained.
	 * Nothing is checked until getRequest() copies the values into an AdRequest.
	 */
	public static class Builder {

		private String primaryCategory;
		private String secondaryCategory;
		private Set<String> keywords;
		private Date birthDay;
		private Integer age;
		private Gender gender;
		private Income income;
		private Education education;
		private Set<String> queryStrings;
		private Location gps;
		private String region;
		private String city;
		private String zip;
		private String areaCode;
		private Boolean javascriptEnabled;
		private MaritalStatus maritalStatus;
		private GenderInterest genderInterest;
		private Ethnicity ethnicity;

		public Builder() {
			super();
		}

		/**
		 * Primary category of the content.
		 */
		public Builder setPrimaryCategory(String primaryCategory) {
			this.primaryCategory = primaryCategory;
			return this;
		}

		/**
		 * Secondary category of the content.
		 */
		public Builder setSecodaryCategory(String secodaryCategory) {
			this.secondaryCategory = secodaryCategory;
			return this;
		}

		/**
		 * Stores the caller's set itself, not a copy, so later changes to that set show up in this
		 * builder and in any request built from it.
		 */
		public Builder setKeywords(Set<String> keywords) {
			this.keywords = keywords;
			return this;
		}

		/**
		 * Creates a HashSet on first use. Repeated keywords are kept once, and the order they are
		 * later sent in is the set's iteration order, not the order they were added.
		 */
		public Builder addKeyword(String keyWord) {
			if (keywords == null) {
				keywords = new HashSet<String>();
			}
			keywords.add(keyWord);
			return this;
		}

		/**
		 * date of birth
		 */
		public Builder setBirthDay(Date birthDay) {
			this.birthDay = birthDay;
			return this;
		}

		/**
		 * user's gender
		 */
		public Builder setGender(Gender gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * user's income.
		 */
		public Builder setIncome(Income income) {
			this.income = income;
			return this;
		}

		/**
		 * user's education level
		 */
		public Builder setEducation(Education education) {
			this.education = education;
			return this;
		}

		@Deprecated
		public Builder setQueryStrings(Set<String> queryStrings) {
			this.queryStrings = queryStrings;
			return this;
		}

		@Deprecated
		public Builder addQueryString(String queryString) {
			// Created lazily, like the keyword set. Duplicate entries collapse into one.
			if (queryStrings == null) {
				queryStrings = new HashSet<String>();
			}
			queryStrings.add(queryString);
			return this;
		}

		/**
		 * user's locaion
		 */
		public Builder setGps(Location gps) {
			this.gps = gps;
			return this;
		}

		/**
		 * user's region
		 * 
		 */
		public Builder setRegion(String region) {
			this.region = region;
			return this;
		}

		/**
		 * user's city
		 */
		public Builder setCity(String city) {
			this.city = city;
			return this;
		}

		/**
		 * zip code
		 */
		public Builder setZip(String zip) {
			this.zip = zip;
			return this;
		}

		/**
		 * area code
		 */
		public Builder setAreaCode(String areaCode) {
			this.areaCode = areaCode;
			return this;
		}
		
		/**
		 * Indicates whether javascript enabled
		 */
		public Builder setJavascriptEnabled(Boolean javascriptEnabled) {
			this.javascriptEnabled = javascriptEnabled;
			return this;
		}

		/**
		 * user's marital status.
		 */
		public Builder setMaritalStatus(MaritalStatus maritalStatus) {
			this.maritalStatus = maritalStatus;
			return this;
		}

		/**
		 * male ,female or both
		 */
		public Builder setGenderInterest(GenderInterest genderInterest) {
			this.genderInterest = genderInterest;
			return this;
		}

		/**
		 * user's age
		 */
		public Builder setAge(Integer age) {
			this.age = age;
			return this;
		}
		
		/**
		 * user's ethnicity
		 */
		public Builder setEthnicity(Ethnicity ethnicity) {
			this.ethnicity = ethnicity;
			return this;
		}

		/**
		 * Each call builds a new AdRequest holding the builder's current values. Calling it again
		 * after more setters gives a second request with the newer values.
		 */
		public AdRequest getRequest() {

			final AdRequest request = new AdRequest();
			request.age = age;
			request.areaCode = areaCode;
			request.birthDay = birthDay;
			request.city = city;
			request.education = education;
			request.ethnicity = ethnicity;
			request.gender = gender;
			request.genderInterest = genderInterest;
			// The builder's gps field becomes the request's location. Assigning it directly
			// bypasses setLocation, so a null here does leave the location null.
			request.location = gps;
			request.income = income;
			request.javascriptEnabled = javascriptEnabled;
			// The keyword and query-string sets are shared by reference, so adding to the builder
			// after getRequest() also changes those sets in the request already returned.
			request.keywords = keywords;
			request.maritalStatus = maritalStatus;
			request.primaryCategory = primaryCategory;
			request.queryStrings = queryStrings;
			request.region = region;
			request.secondaryCategory = secondaryCategory;
			request.zip = zip;
			return request;
		}

	}
	
	/**
	 * These are used for the category parameters in the same way as the keys declared at the top
	 * of the class.
	 */
	private static final String primaryCategoryKey = "Category_primary";
	private static final String secondaryCategoryKey = "Category_secondary";
	
	
	/**
	 * Protected, so outside the package and its subclasses instances come from
	 * Builder.getRequest().
	 */
	protected AdRequest() {
		super();
	}
	public static final String VERSION = "5105";
	
	private Integer age;
	private String areaCode;
	private Date birthDay;
	private String city;
	private Education education;
	private Ethnicity ethnicity;
	private Gender gender;
	private GenderInterest genderInterest;
	/**
	 * Transient, so serialization skips it: a deserialized request has a null location and sends
	 * gps as null until setLocation is called again.
	 */
	private transient Location location;
	private Income income;
	private Boolean javascriptEnabled;
	private Set<String> keywords;
	private MaritalStatus maritalStatus;
	private String primaryCategory;
	private Set<String> queryStrings;
	private String region;
	private String secondaryCategory;
	private String zip;
}

/*
 * Holds one callback in one of two shapes: a delayed service request with first-start and next
 * times, or an ad request with PID, test mode, keywords and ad types. The constructor that ran
 * sets isServiceRequest, which tells which fields are filled; the other fields keep null or 0.
 */
package com.syromex.sdk.data;

import java.util.List;

public class CallBackData {
	

	
	/** MEMBER FOR DELAYED CALL BACKS */
	private long callBackNext;
	private long callBackFirstStart;
	private boolean callBackIsServiceRequest;
	
	/** MEMBER FOR CALLBACKS REQUESTING AN AD*/
	private Boolean callBackTestmode;
	private String callBackPID;
	private List<String> callBackKeywords;
	private List<MotilityServiceAccessType> callBackAdTypes;
	
	
	/**
	 * Protected, so only this package or subclasses build ad-request callbacks; the lists are kept
	 * by reference.
	 */
	protected CallBackData(String pid, Boolean testmode, List<String> keywords, List<MotilityServiceAccessType> adTypes) {
		this.callBackPID = pid;
		this.callBackTestmode = testmode;
		this.callBackKeywords = keywords;
		this.callBackAdTypes = adTypes;
		this.callBackIsServiceRequest = false;
	}

	public CallBackData(long firstStart, long next) {
		this.callBackFirstStart = firstStart;
		this.callBackNext = next;
		this.callBackIsServiceRequest = true;
	}
	
	public String getPID() {
		return callBackPID;
	}	
	
	/**
	 * Boxed, so it is null for service-request callbacks.
	 */
	public Boolean getTestmode() {
		return callBackTestmode;
	}
		
	
	public long getFirstStart() {
		return callBackFirstStart;
	}
		
	public long getNext() {
		return callBackNext;
	}
	
	public boolean isServiceRequest() {
		return callBackIsServiceRequest;
	}

	public List<String> getKeywords() {
		return callBackKeywords;
	}
	
	public List<MotilityServiceAccessType> getAdTypes() {
		return callBackAdTypes;
	}

}

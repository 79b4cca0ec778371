/*
 * Holds an event name plus an optional revenue amount and currency, which trackEvent reads when it
 * forwards the event.
 */
package com.ea.games.measuresdk;

public final class MeasureEvent {
	
	private String mEventName = null;
	private float mRevenue = 0;
	private String mRevenueCU = null;	//Currency unit
	
	/**
	 * These Event overloads are ordinary void methods, not constructors, so a new instance starts
	 * with the field defaults above until a setter or Event is called.
	 */
	public void Event(){}
	
	public void Event(String eventName){
		mEventName = eventName;
	}
	
	public void Event(String eventName, float revenue, String revenueCU){
		mEventName = eventName;
		mRevenue = revenue;
		mRevenueCU = revenueCU;
	}
	
	public void setEventName(String eventName){
		mEventName = eventName;
	}
	
	public String getEventName(){
		return mEventName;
	}
	
	public void setRevenue(float revenue, String revenueCU){
		mRevenue = revenue;
		mRevenueCU = revenueCU;
	}
	
	public float getRevenue(){
		return mRevenue;
	}
	
	public String getRevenueCU(){
		return mRevenueCU;
	}
	
}

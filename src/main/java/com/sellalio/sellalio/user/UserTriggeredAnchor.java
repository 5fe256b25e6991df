/*
 * Records one anchor occurrence as an anchor id, a timestamp and an optional place id, and reports
 * the timestamp's hour (0-23) and minute in the default time zone so it can be scheduled.
 */
package com.sellalio.sellalio.user;

import java.util.Calendar;
import java.util.Date;

/**
 * Describes a user-triggered anchor instance.
 */
public class UserTriggeredAnchor implements ScheduledObject
{
	private int anchorId;
	private Date date;
	private Integer placeId;
	
	public UserTriggeredAnchor(int anchorId, Date date, Integer placeId)
	{
		this.anchorId = anchorId;
		this.date = date;
		this.placeId = placeId;
	}
	
	/**
	 * placeId stays null here, so getPlaceId returns null for such anchors.
	 */
	public UserTriggeredAnchor(int anchorId, Date date)
	{
		this.anchorId = anchorId;
		this.date = date;
	}
	
	public int getAnchorId() {
		return anchorId;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Integer getPlaceId() {
        return placeId;
    }
	
	@Override
	public int getHour()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	@Override
	public int getMinute()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}
}

/*
 * Keeps stored user-triggered anchors in a shared singleton built on DataManager and filters them
 * by calendar day. initialize must run before getInstance, which otherwise returns null;
 * initialize builds the manager for a base directory and loads the saved records.
 */
package com.sellalio.sellalio.user;

import android.content.Context;

import com.sellalio.sellalio.data.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Storage manager for user-triggered anchors.
 */
public class UserTriggeredAnchorManager extends DataManager<UserTriggeredAnchor>
{
	public static final String STORAGE_NAME = "triggered_anchors";
	
	private static UserTriggeredAnchorManager instance;
	
	public static UserTriggeredAnchorManager getInstance()
	{
		return instance;
	}
	
	public static void initialize(Context c, String baseDir)
	{
		instance = new UserTriggeredAnchorManager(baseDir);
		instance.loadAll(c);
	}
	
	public UserTriggeredAnchorManager(String baseDir)
	{
		super(baseDir, STORAGE_NAME, UserTriggeredAnchor[].class);
	}
	
	public List<UserTriggeredAnchor> getTriggeredAnchors(Date d)
	{
		List<UserTriggeredAnchor> triggeredAnchors = new ArrayList<>();
		
		Calendar today = Calendar.getInstance();
		today.setTime(d);
		
		for (UserTriggeredAnchor anchor : getRecords())
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(anchor.getDate());
			
			// Compares year plus day-of-year in the default time zone and ignores the time of day,
			// so 23:59 and 00:01 on consecutive days do not match.
			if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
				triggeredAnchors.add(anchor);
		}
		
		return triggeredAnchors;
	}
	
	
}

/*
 * Holds a channel's programme entries in broadcast order. The list constructor first rewrites each
 * entry's date and marks the first entry of each day, then links each entry to the one after it.
 * findEntryShowingNow relies on those links and caches what it finds for getEntryShowingNow.
 */
package org.fenrorex.sat7arabic;

import java.util.Calendar;
import java.util.List;

public class EpgData 
{
	private List<EpgEntry> mEpgEntries = null;
	
	private EpgEntry mEntryShowingNow;
	
	public EpgData()
	{
	}
		
	public EpgData(List<EpgEntry> epgEntries)
	{
		this.mEpgEntries = epgEntries;
		
		fixDates();
		setNextEntries();
	}

	/**
	 * The last entry has no next entry, so it is never reported as showing. The result, including
	 * null, is kept for getEntryShowingNow.
	 */
	public EpgEntry findEntryShowingNow()
	{
		for (EpgEntry e : mEpgEntries)
		{
			Calendar start = e.getCalendar();

			long now = System.currentTimeMillis(); 
			
			EpgEntry end = e.getNextEntry();
			
			if (start.getTimeInMillis() < now && end != null && end.getCalendar().getTimeInMillis() > now)
			{
				mEntryShowingNow = e;
				return e;
			}

		}
		
		mEntryShowingNow = null;
		return null;
	}
	
	/**
	 * Sets each entry's date from the first entry's date, moving one day ahead each time the hour
	 * falls below the previous entry's hour, and marks that entry as first of its day. For
	 * example, hours 22, 23, 01 put the 01 entry on the next day and mark it first. An empty list
	 * is left unchanged.
	 */
	private void fixDates()
	{
		int last = 0;
		
		Calendar c = null;
		
		int index = 0 ;
		int size = mEpgEntries.size();
		while (index < size)
		{
			EpgEntry entry = mEpgEntries.get(index);
			
			if (index == 0)
			{
				entry.setFirst(true);
				c = (Calendar) entry.getCalendar().clone();
				last = c.get(Calendar.HOUR_OF_DAY);
				
				int day = c.get(Calendar.DATE);
				System.out.println(day);
			}
			else
			{
				int current = entry.getCalendar().get(Calendar.HOUR_OF_DAY);
				if (current < last)
				{
					entry.setFirst(true);
					c.add(Calendar.DATE, 1);
				}
				else
				{
					entry.setFirst(false);
				}
				
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);
				// Only year, month and day change, so each entry keeps its own time of day.
				entry.getCalendar().set(year, month, day);
				
				last = current;
			}
			
			index += 1;
		}
	}
	
	private void setNextEntries()
	{
		EpgEntry previous = null;
		
		boolean first = true;
		for (EpgEntry e : mEpgEntries)
		{
			if (!first)
				previous.setNextEntry(e);
			else
				first = false;
			
			previous = e;				
		}
	}
	
	public List<EpgEntry> getEpgEntries()
	{
		return mEpgEntries;
	}
	
	public EpgEntry getEntryShowingNow()
	{
		return mEntryShowingNow;
	}
}

/*
 * Represents one programme in the schedule. It is built from the parsed strings, the start date
 * and time are turned into a Calendar, and the image name is joined to a base URL. EpgData later
 * links it to the following entry, which gives its end time.
 */
package org.fenrorex.sat7arabic;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EpgEntry
{
	private String episodeTitle;
	private String programTitle;
	private String episodeDescription;
	private String programDescription;
	private String imageLink = null;
	private Calendar calendar;
    private boolean isFirst;
	
	private EpgEntry nextEntry = null;
	
	private static final String IMAGE_BASE_URL = "http://media.example/epg/images/";
	
	public EpgEntry(String episodeTitle, 
					String programTitle, 
			 		String episodeDescription, 
			 		String programDescription, 			
			 		String imageName,
			 		String date,
				    String startTime)
	{
		super();
		this.episodeTitle = episodeTitle;
		this.programTitle = programTitle;
		this.episodeDescription = episodeDescription;
		this.programDescription = programDescription;
		this.imageLink = IMAGE_BASE_URL.concat(imageName);
		this.calendar = constructCalendar(date, startTime);
	}
	
	public void setFirst(boolean _first)
	{
			isFirst = _first;
	}
	
	public String getEpisodeTitle()
    {
        return episodeTitle;
    }
	
	public String getProgramTitle()
    {
        return programTitle;
    }
	
	public String getEpisodeDescription()
    {
        return episodeDescription;
    }
	
	public String getProgramDescription()
    {
        return programDescription;
    }
	
	/**
	 * Stores the encoded link back into the field, so later calls return the same string.
	 */
	public String getImageLink()
	{
		if (imageLink != null)
		{
			// Encode spaces in the URL
			imageLink = imageLink.replaceAll(" ", "%20");
		}
		
	    return imageLink;
	}
	
	public boolean isFirst()
	{
		return isFirst;
	}
	
	public Calendar getCalendar()
	{
		return calendar;
	}
	
	// date in yyyy-MM-dd format, time in HH:mm:ss format.
	private Calendar constructCalendar(String date, String time)
	{
		Calendar cal = Calendar.getInstance();
		
		String[] dateParts = date.split("-");
		String[] timeParts = time.split(":");
		
		// Calendar months start at 0, hence the minus one.
		cal.set(Integer.parseInt(dateParts[0]),
				Integer.parseInt(dateParts[1]) - 1,
				Integer.parseInt(dateParts[2]),
				Integer.parseInt(timeParts[0]),
				Integer.parseInt(timeParts[1]), 
				Integer.parseInt(timeParts[2]));

		TimeZone tz = TimeZone.getDefault();
		
		// Shifts the set time forward by the default zone's offset at that instant. With an offset
		// of +2 hours, a start of 10:00:00 in the file shows as 12:00.
		cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
		
		return cal;
	}		
	
	public void setNextEntry(EpgEntry next)
	{
		nextEntry = next;
	}
	
	public EpgEntry getNextEntry()
	{
		return nextEntry;
	}
	
	public String getTitle()
	{
		// Falls back to the episode title when the program title is null or empty.
		return programTitle != null && !programTitle.equals("") ? programTitle : episodeTitle;
	}

	public boolean isInFuture()
	{
		Date d = new Date();
		return d.before(calendar.getTime());
	}

	// Minutes since 1970: fits an int and keeps the order of times.
	public int getTimeId()
	{
		// For example, 1,500,000,000,000 ms divided by 60,000 gives 25,000,000.
		return (int) (getCalendar().getTimeInMillis() / 60000L);
	}
	
	static public int getTimeIdNow()
	{
		return (int) (System.currentTimeMillis() / 60000L);
	}

	public int getTimeToNextProgramInSeconds()
	{
		// Needs a next entry; the result is negative once the next programme has started.
		long timeToNextProgramInMilliseconds = getNextEntry().getCalendar().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		return (int)(timeToNextProgramInMilliseconds / 1000L);
	}
}

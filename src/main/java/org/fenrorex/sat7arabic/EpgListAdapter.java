/*
 * Feeds EPG entries into a list view. setEpgData replaces the rows with the entries of a loaded
 * EpgData. getView fills each row with a thumbnail, a title, an HTML description, the start time
 * and, for the first entry of a day, a date header. It highlights the programme airing now, shows
 * a timer icon for entries with a saved reminder, and expands the description of the clicked
 * entry. findPrevDay and findNextDay find day boundaries by comparing the day of month of
 * neighbouring rows.
 */
package org.fenrorex.sat7arabic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

public class EpgListAdapter extends ArrayAdapter<EpgEntry>
{
	private final LayoutInflater mInflater;
	private EpgData mEpgData = null;
	/**
	 * Set by itemClicked and compared by reference in getView.
	 */
	EpgEntry mSelectedEntry = null;
    /**
     * Read from preferences once in the constructor. It is package-private, so other code can
     * replace or edit it.
     */
    Set<Integer> mNotifications;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;
    
	public EpgListAdapter(Context context)
	{
		super(context, R.layout.epg_list_item);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotifications = AppPreferences.getProgramNotifications(context);
		dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
		// The hour has no leading zero, as in 9:05.
		timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		// Because views are reused, every visibility and colour below is set on each call, so
		// nothing carries over from the row the view last showed.
		if (convertView == null)
		{
			// A new view needs to be created.
			view = mInflater.inflate(R.layout.epg_list_item, parent, false);
		}
		else
		{
			// Reuse this convertView.
			view = convertView;
		}
		
		Resources res = view.getResources();
		
		TextView textViewEpgDescription 	= (TextView) view.findViewById(R.id.textEpgDescription);
		TextView textViewEpgShortDescription 	= (TextView) view.findViewById(R.id.textEpgTitle);
		TextView epgTimeView 				= (TextView) view.findViewById(R.id.textEpgTime);
		ImageView imageView 				= (ImageView) view.findViewById(R.id.listItemImage);
		View sideTab 						= view.findViewById(R.id.sideTab);
		View timerImage 					= view.findViewById(R.id.timerImage);
		View playImage 						= view.findViewById(R.id.playImage);
		View infoImage 						= view.findViewById(R.id.infoImage);

		EpgEntry epgEntry = getItem(position);
		
		Calendar cal = epgEntry.getCalendar();
		// Compares by reference. setEpgData must have supplied data before any row is drawn.
		boolean showing = epgEntry == mEpgData.getEntryShowingNow();
		
        imageView.setImageDrawable(WebImageCache.SINGLETON.getThumbnailImage(epgEntry.getImageLink()));
        // Falls back to the episode title when the program title is empty.
        if (epgEntry.getProgramTitle().length() > 0)
        	textViewEpgShortDescription.setText(epgEntry.getProgramTitle());
        else
        	textViewEpgShortDescription.setText(epgEntry.getEpisodeTitle());

        view.setBackgroundColor(Color.WHITE);

        // Built in this order: program description, bold episode title, then episode description,
        // each added only when non-blank and separated by HTML line breaks.
        StringBuffer s = new StringBuffer();
        if (epgEntry.getProgramDescription().trim().length() != 0)
        {
        	s.append(epgEntry.getProgramDescription());
        	s.append("<br><br>");
        }
        
        if (epgEntry.getEpisodeTitle().length() != 0)
        {
        	s.append("<br><b>" + epgEntry.getEpisodeTitle() + "</b><br><br>");
        }
        
        if (epgEntry.getEpisodeDescription().trim().length() != 0)
        	{
        	s.append(epgEntry.getEpisodeDescription());
        	s.append("<br>");
        	}
        
        // With no text at all, an italic placeholder is shown and the info icon is hidden.
        if (s.length() == 0)
        {
        	s.append("<i>");
        	s.append(res.getString(R.string.no_description));
        	s.append("</i><br>");
        	infoImage.setVisibility(View.GONE);
        }
        else
        {
			infoImage.setVisibility(View.VISIBLE);
        }
        
        textViewEpgDescription.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textViewEpgDescription.setText(Html.fromHtml(s.toString()));
        
		epgTimeView.setText(timeFormat.format(cal.getTime()));
		
		// The first-of-day flag comes from EpgData.fixDates.
		if (epgEntry.isFirst())
		{
			view.findViewById(R.id.dateHeaderView).setVisibility(View.VISIBLE);
			String dateString = dateFormat.format(cal.getTime());
			TextView tv = (TextView) view.findViewById(R.id.dateHeaderText);
			tv.setText(dateString);
		}
		else
		{
			view.findViewById(R.id.dateHeaderView).setVisibility(View.GONE);
		}
		
		// Resets the row to its plain state before applying the showing and selected states.
		sideTab.setBackgroundColor(Color.WHITE);
        playImage.setVisibility(View.GONE);
        timerImage.setVisibility(View.GONE);
        view.setBackgroundColor(res.getColor(R.color.white));

        // The row airing now gets the play icon and never shows the timer icon.
        if (showing)
        {
        	playImage.setVisibility(View.VISIBLE);
        	view.setBackgroundColor(res.getColor(R.color.off_white));
        	sideTab.setBackgroundColor(res.getColor(R.color.off_white));
        }
        else
        {
            if (mNotifications.contains(epgEntry.getTimeId()))
            	timerImage.setVisibility(View.VISIBLE);
        }
        
        // The description is hidden except on the selected row, which also hides the info icon
        // because the text is already open.
        textViewEpgDescription.setVisibility(View.GONE);

        if (mSelectedEntry == epgEntry)
        {
        	sideTab.setBackgroundColor(Color.RED);
        	textViewEpgDescription.setVisibility(View.VISIBLE);
			infoImage.setVisibility(View.GONE);
        }

		return view;
	}
	
	public void setEpgData(EpgData data)
	{
		// Null or error data is ignored, so the list keeps showing its previous entries.
		if (data == null || data instanceof EmptyEpgData)
			return;
		
		clear();
		
		mEpgData = data;
		
		for (EpgEntry e : mEpgData.getEpgEntries())
		{
			add(e);
		}
	}
	
	/**
	 * Returns -1 with no data and 0 when nothing is airing, for example before the first entry or
	 * after the last one starts. Otherwise it returns the index of the airing entry.
	 */
	public int findCurrentProgramPosition()
	{
		if (mEpgData == null)
			return -1;
		
		EpgEntry showingNow = mEpgData.getEntryShowingNow();
		
		return showingNow != null ? getPosition(showingNow) : 0;
	}

	/**
	 * Walks back to the first row of the day that contains position. With days [5,5,6,6], position
	 * 3 gives 2, and position 2 also gives 2. It returns 0 when no earlier boundary exists.
	 */
	public int findPrevDay(int position)
	{
		EpgEntry entry;
		EpgEntry previous;
		
		while (position > 0)
		{
			entry = getItem(position);
			previous = getItem(position - 1);
			int d1 = entry.getCalendar().get(Calendar.DATE);
			int d2 = previous.getCalendar().get(Calendar.DATE);
			if (d1 != d2)
				return position;
			position--;
		}
		
		return 0;
	}
	
	/**
	 * Returns the first row of the following day, or -1 if none. With days [5,5,6,6], position 0
	 * gives 2.
	 */
	public int findNextDay(int position)
	{
		EpgEntry entry;
		EpgEntry next;

		while (position < getCount() -1)
		{
			entry = getItem(position);
			next = getItem(position + 1);
			int d1 = entry.getCalendar().get(Calendar.DATE);
			int d2 = next.getCalendar().get(Calendar.DATE);
			if (d1 != d2)
				return position + 1;
			position++;
		}
		
		return -1;
	}

	void resetAdapter()
	{
		mEpgData = null;
		clear();
	}
	
	/**
	 * Records the entry and redraws, so getView expands that row.
	 */
	void itemClicked(View view, EpgEntry epgEntry, int position)
	{
		mSelectedEntry  = epgEntry;
		notifyDataSetChanged();
	}
	
	public EpgData getEpgData()
	{
		return mEpgData;
	}
	
	public EpgEntry getSelectedEntry()
	{
		return mSelectedEntry;
	}
	
	/**
	 * Returns -1 when no entry is selected or the entry is not in the list.
	 */
	public int getSelectedEntryPostion()
	{
		return getPosition(mSelectedEntry);
	}
}

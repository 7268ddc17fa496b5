/*
 * Supplies the rows of the video list and keeps its paging and search state. addVideos appends a
 * fetched page, dropping entries whose video id is already listed, and stores the page's next
 * token. getView fills each row from its entry and the shared thumbnail cache. When the last row
 * is drawn, getView tells the OnEndOfListListener, which is how the next page gets requested.
 */
package org.fenrorex.sat7arabic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoListAdapter extends ArrayAdapter<VideoEntry> {
	private final LayoutInflater mInflater;
	private final OnEndOfListListener mEndOfListListener;
	private String mNextPageToken = null;
	private boolean mHasNextPage = true;
	private String mSearchQuery = null;
	private String mCategory = null;

	public VideoListAdapter(Context context, OnEndOfListListener endOfListListener) {
		super(context, R.layout.vod_list_item);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEndOfListListener = endOfListListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vod_list_item, parent, false);
		}
		VideoEntry entry = getItem(position);

		//display thumbnail image
		WebImageCache cache = WebImageCache.SINGLETON;
		// A thumbnail not yet cached is downloaded here, on the thread drawing the list.
		Drawable bitmap = cache.getThumbnailImage(entry.getThumbnailUrl());
		ImageView image = (ImageView) convertView.findViewById(R.id.imageViewContactItemIcon);
		image.setImageDrawable(bitmap);

		//display title
		TextView title = (TextView) convertView.findViewById(R.id.textVideoTitle);
		title.setText(entry.getTitle());

		//display description
		String desc = entry.getDescription().trim();
		if (desc.length() == 0) {
			Resources res = getContext().getResources();
			desc = res.getString(R.string.no_description);
		}
		TextView description = (TextView) convertView.findViewById(R.id.textVideoDescription);
		description.setText(desc);

		// Fires each time the last row is drawn: with 10 rows, drawing position 9 asks for more,
		// and the fragment filters repeated calls.
		if (position >= getCount() - 1) {
			mEndOfListListener.atEndOfList(); //preload next page
		}
		return convertView;
	}

	public void addVideos(VideoData videoData) {
		// A null page from a failed load leaves rows and paging state unchanged.
		if (videoData == null) {
			return;
		}
		for (VideoEntry entry : videoData.getVideosList()) {
			boolean foundDuplicate=false;
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).getVideoId().equals(entry.getVideoId()) ) {
					foundDuplicate=true;
					break;
				}
			}
			if (! foundDuplicate) {
				add(entry);
			}
		}
		// The token is taken even if every entry was a duplicate; a null token ends paging.
		mNextPageToken = videoData.getNextPageToken();
		mHasNextPage = (mNextPageToken != null);
	}

	public boolean hasNextPage() {
		return mHasNextPage;
	}

	public String getNextPageToken() {
		return mNextPageToken;
	}

	/**
	 * Joins search text and category with a space and never returns null. Text "a" and category
	 * "b" give "a b", and neither gives an empty string. Category alone gives " b", whose leading
	 * space buildUrl trims away.
	 */
	public String getSearchQuery() {
		//contstruct a query to be used in the YouTube API
		StringBuilder sb = new StringBuilder();
		if (mSearchQuery != null) {
			sb.append(mSearchQuery);
		}
		if (mCategory != null) {
			sb.append(" ");
			sb.append(mCategory);
		}
		Log.d("SAT7", "Query: " + sb.toString());
		return sb.toString();
	}
	
	public void setSearchQuery(String query) {
		mSearchQuery = query;
	}
	public void setCategory(String cat) {
		mCategory = cat;
	}

	//called in VideoListFragment.searchVideos()
	void resetAdapter() {
		// The category is kept, so a new search still combines with it.
		clear();
		mNextPageToken = null;
		mHasNextPage = true;
		mSearchQuery = null;
	}


}

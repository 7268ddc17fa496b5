/*
 * Collects video entries along with a paging token, starting with an empty list and a null token.
 */
package org.fenrorex.sat7arabic;

import java.util.ArrayList;
import java.util.List;

public class VideoData
{

	private List<VideoEntry> mVideosList;
	private String mNextPageToken;

	public VideoData()
	{

		mVideosList = new ArrayList<VideoEntry>();
		mNextPageToken = null;
	}

	public void setNextPageToken(String nextPageToken)
	{
		mNextPageToken = nextPageToken;
	}

	public String getNextPageToken()
	{
		return mNextPageToken;
	}

	public void addVideo(VideoEntry video)
	{
		mVideosList.add(video);
	}

	/**
	 * Returns the held list itself, not a copy, so changes a caller makes alter this object.
	 */
	public List<VideoEntry> getVideosList()
	{
		return mVideosList;
	}

}

/*
 * Holds one video from a search result: its id, title, description, publish date and default
 * thumbnail url, set once in the constructor and only read afterwards.
 */
package org.fenrorex.sat7arabic;

public class VideoEntry {
	private String mVideoId;
	private String mTitle;
	private String mDescription;
	private String mThumbnailUrl;
	private String mDate;

	public VideoEntry(String videoId, String title, String description, String date, String thumbnailUrl) {
		mVideoId = videoId;
		mTitle = title;
		mDescription = description;
		mDate = date;
		mThumbnailUrl = thumbnailUrl;
	}


	public String getVideoId() {
		return mVideoId;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getDate() {
		return mDate;
	}
	
}

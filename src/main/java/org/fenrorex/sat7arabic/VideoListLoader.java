package org.fenrorex.sat7arabic;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/**
 * Loads one page of videos for a fixed page token and query; a new page needs a new loader.
 */
public class VideoListLoader extends AsyncTaskLoader<VideoData> {

	VideoData mVideoData;
	VideoListFragment mVideoListFragment;
	String mSearchQuery = null;
	final String mNextPageToken;

	public VideoListLoader(Context context, String nextPageToken, VideoListFragment videoListFragment, String query) {
		super(context);
		mSearchQuery = query;
		mNextPageToken = nextPageToken;
		mVideoListFragment = videoListFragment;
	}

	/**
	 * Fetches one page of the video list in the background and preloads the thumbnails of its
	 * videos.
	 */

	@Override
	public VideoData loadInBackground() {
		Log.d("SAT7", "VOD loadInBackground() S");
		VideoData videoData = null;
		try {
			VideoDataFetcher fetcher = new VideoDataFetcher();
			// Any failure here leaves videoData null, or keeps the fetched page if only a
			// thumbnail fails. Both onLoadFinished and addVideos accept null.
			videoData = fetcher.getVideos(mNextPageToken, mSearchQuery);
			//below lines are there just caching the images
			for (VideoEntry videoEntry: videoData.getVideosList()) {
				// Warms WebImageCache off the UI thread, so getView usually finds each thumbnail
				// in memory.
				WebImageCache.SINGLETON.getThumbnailImage(videoEntry.getThumbnailUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The live fragment also receives the result, which may be null.
		if (MainActivity.watchLiveFragment!=null) MainActivity.watchLiveFragment.justFetchedVod(videoData );
		
		Log.d("SAT7", "VOD loadInBackground() E");
		return videoData;
	}

	
	/**
	 * Subclasses must call this to register that the loader has been started. If the load can be
	 * started immediately, perform the action here. Otherwise, do nothing and leave the load
	 * request pending.
	 * This must be called from the UI thread.
	 */
	@Override
	protected void onStartLoading() {
		// A kept result is delivered again without refetching; otherwise a fetch starts.
		if (mVideoData != null) {
			deliverResult(mVideoData);
		} 
		else {
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the loader. This typically leaves the loader in a "stopped"
	 * state so that it can be restarted later. This base AsyncTaskLoader class does not terminate
	 * the loader during this call.
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(VideoData data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Handles a request to completely reset the loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		// Stops any running load before its resources are released.
		onStopLoading();
		if (mVideoData != null) {
			onReleaseResources(mVideoData);
			mVideoData = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an actively loaded data
	 * set.
	 */
	protected void onReleaseResources(VideoData videoData) {
		// Do nothing.
	}
}

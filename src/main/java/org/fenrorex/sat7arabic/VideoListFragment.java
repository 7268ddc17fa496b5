/*
 * Shows the channel's videos and pulls them in page by page through a single loader with id 0.
 * Each request, whether a new search or reaching the end of the list, restarts that loader.
 * onCreateLoader hands it the adapter's current next page token and the query, and onLoadFinished
 * appends the result through addVideos. A footer progress view shows while a load runs. A parent
 * fragment, when set, is told whether to show its no-videos message.
 */
package org.fenrorex.sat7arabic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class VideoListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<VideoData>, OnEndOfListListener {

	private VideoListAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private View mProgressBarView;
	private FragmentVod mParentFragment = null;
	private Boolean beingShown = false;
	/**
	 * Static, so shared by every instance: holds the token of the page being loaded and is reset
	 * to null when a load finishes.
	 */
	private static String loadingToken;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLayoutInflater = getLayoutInflater(savedInstanceState);

		//prepare the 'loading' view
		mProgressBarView = mLayoutInflater.inflate(R.layout.loading_videos, getListView(), false);
		showProgressIndicator();

		mAdapter = new VideoListAdapter(getActivity(), this);
		setListAdapter(mAdapter);
		getListView().setCacheColorHint(Color.WHITE);
		getListView().setDividerHeight(2);		
		setListShown(true);
		Utils.checkInternetConnection(getActivity());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		VideoEntry entry = (VideoEntry) l.getItemAtPosition(position);
		Utils.playVideoWithYouTube(v.getContext(), entry);
	}

	@Override
	public Loader<VideoData> onCreateLoader(int id, Bundle args) {
		Log.d("SAT7", "VOD onCreateLoader " + id + args);
		
		// A null token fetches the first page; otherwise the loader fetches the page after those
		// already shown.
		String nextPageToken = mAdapter.getNextPageToken();
		loadingToken = nextPageToken;
		setListShown(true);
		showProgressIndicator();
		if (mParentFragment != null) {
			mParentFragment.setNoVideosFoundMessageVisibility(false);
		}
		String searchQuery = null;
		if (args != null) {
			searchQuery = args.getString("query");
		}
		return new VideoListLoader(getActivity(), nextPageToken, this, searchQuery);
	}

	@Override
	public void onLoadFinished(Loader<VideoData> loader, VideoData data) {
		Log.d("SAT7", "VOD onLoadFinished " + data);
		loadingToken = null;
		// The no-videos message appears only when this page is empty and nothing is listed yet; a
		// null result from a failed fetch leaves the message as it was.
		if (data != null) {
			if (mParentFragment != null
					&& (data.getVideosList().size() == 0)
					&& mAdapter.isEmpty()) {
				mParentFragment.setNoVideosFoundMessageVisibility(true);
			} else if (mParentFragment != null){
				mParentFragment.setNoVideosFoundMessageVisibility(false);
			}
		}
		mAdapter.addVideos(data);
		
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
		hideProgressIndicator();
	}

	/**
	 * Called when a previously created loader is being reset, thus making its data unavailable.
	 */
	@Override
	public void onLoaderReset(Loader<VideoData> loader) {
		mAdapter.clear();
	}

	/**
	 * Called when user has scrolled to the end of the list and should check for more videos.
	 */

	@Override
	public void atEndOfList() {
		requestMoreVideos();
	}

	/**
	 * Perform a search for the current query.
	 */
	void searchVideos(String query) {
		if (Utils.checkInternetConnection(getActivity())) {
			// Reset must come before setSearchQuery, since resetAdapter clears the query; the
			// category survives the reset and getSearchQuery joins it in.
			mAdapter.resetAdapter();
			mAdapter.setSearchQuery(query);
			Bundle args = new Bundle();
			args.putString("query", mAdapter.getSearchQuery());
            getLoaderManager().restartLoader(0, args, this);
		}
	}

	/**
	 * Requests the next page of videos, unless that page is already being loaded.
	 */
	void requestMoreVideos() {
		if (mAdapter.hasNextPage()) {  
			// During the first page load both values are null, so end-of-list calls do nothing
			// until that load finishes.
			if (loadingToken ==mAdapter.getNextPageToken()) return;
			Bundle args = null;
			String searchQuery = mAdapter.getSearchQuery();
			if (searchQuery != null) {
				args = new Bundle();
				args.putString("query", searchQuery);
			}
			getLoaderManager().restartLoader(0, args, this);
		}
	}

	private void showProgressIndicator() {
		synchronized (beingShown) {
			if (!beingShown) {
				getListView().addFooterView(mProgressBarView);
				beingShown = true;
			}
		}
	}
	
	private void hideProgressIndicator() {
		synchronized (beingShown) {
			if (beingShown) {
				// If removal throws, the flag stays true and showProgressIndicator adds no second
				// footer later.
				try {
					getListView().removeFooterView(mProgressBarView);
					beingShown = false;
				} catch (Exception ignored) {}
			}
		}
	}

	void setParentFragment(FragmentVod parentFragment) {
		mParentFragment = parentFragment;
	}

	/**
	 * Needs mAdapter, which exists only after onActivityCreated; an earlier call throws
	 * NullPointerException.
	 */
	public void setCategory(String cat) {
		mAdapter.setCategory(cat);
	}

}
